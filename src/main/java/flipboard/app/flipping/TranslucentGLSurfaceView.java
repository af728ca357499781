/*
 * A GLSurfaceView that reports itself as not opaque, so the view system still draws what lies
 * behind it.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.opengl.GLSurfaceView;

final class TranslucentGLSurfaceView extends GLSurfaceView {
	final FlipView2 flipView;

	TranslucentGLSurfaceView(FlipView2 flipView, Context context) {
		super(context);
		this.flipView = flipView;
	}

	@Override
	public final boolean isOpaque() {
		return false;
	}
}
