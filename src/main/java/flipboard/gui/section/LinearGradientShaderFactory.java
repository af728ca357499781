/*
 * Gives a ShapeDrawable a linear gradient whose start and end points are fractions of the
 * drawable's width and height, so the gradient is rebuilt to fit each new size.
 */
package flipboard.gui.section;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class LinearGradientShaderFactory extends ShapeDrawable.ShaderFactory {
    final float x1;
    final float x0;
    final int[] colors;
    final float y0;
    final float y1;

    LinearGradientShaderFactory(float x0, float y0, float x1, float y1, int[] colors) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.colors = colors;
    }

    public final Shader resize(int width, int height) {
        // For example, x0=0, y0=0, x1=0, y1=1 at 200x400 runs from (0,0) to (0,400). A null
        // positions array spreads the colours evenly, and CLAMP repeats the end colours past the
        // endpoints.
        return new LinearGradient(width * x0, height * y0, width * x1,
                height * y1, this.colors, null, Shader.TileMode.CLAMP);
    }
}
