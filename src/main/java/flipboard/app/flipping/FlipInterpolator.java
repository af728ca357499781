/*
 * Maps flip progress to a curve that eases in to 1.0 by 0.7, dips to 0.85 at 0.85 and returns to
 * 1.0 at 1.0, giving a bounce.
 */
package flipboard.app.flipping;

import android.view.animation.Interpolator;

public final class FlipInterpolator implements Interpolator {
    private final float splitPoint = .7f;
    private final float easeOffset = (1f - splitPoint) / 2;

    @Override
    public final float getInterpolation(float input) {
        if (input < 0.7) {
            float f = input / splitPoint;
            return f * f;
        }
        float f = input - 1.0f + easeOffset;
        return (float) (1.0f - easeOffset + Math.pow(f, 2.0f) * (1.0f / easeOffset));
    }
}
