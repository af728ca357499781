/*
 * Third step of the flip hint dot loop: once the shrink ends, the dot returns to full scale while
 * fading out over 380 ms, and FlipDotFadeListener then restarts the loop.
 */
package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Fades out the flip hint dot once it has shrunk.
 */
final class FlipDotShrinkListener extends AnimatorListenerAdapter {

    final FlipHintShowListener parentListener;

    FlipDotShrinkListener(FlipHintShowListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The start delay is set back to 0 because the view's animator keeps the 320 ms delay set
        // by the previous step.
        parentListener.controller.overlay.dotView.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.0f).setDuration(380)
                .setStartDelay(0).setListener(new FlipDotFadeListener(this));
    }
}
