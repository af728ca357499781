/*
 * A gesture listener that raises FlipView2's longPressDetected flag when a long press is detected,
 * leaving the flag for FlipView2 to read.
 */
package flipboard.app.flipping;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LongPressListener extends GestureDetector.SimpleOnGestureListener {
	final FlipView2 flipView;

	LongPressListener(FlipView2 flipView) {
		super();
		this.flipView = flipView;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
		this.flipView.longPressDetected = true;
	}
}
