package flipboard.app.flipping;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class BClosure2 extends GestureDetector.SimpleOnGestureListener {
	final FlipView2 flipView;

	BClosure2(FlipView2 flipView) {
		super();
		this.flipView = flipView;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
		this.flipView.longPressDetected = true;
	}
}
