/*
 * Third step of the tap hint dot loop: once the dot has shrunk, it grows to 1.1 scale while fading
 * out over 380 ms, and TapDotFadeListener then repositions it and restarts.
 */
package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Expands and fades out the tap hint dot once it has shrunk.
 */
final class TapDotGrowListener extends AnimatorListenerAdapter {

    final TapHintLoopListener parentListener;

    TapDotGrowListener(TapHintLoopListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The start delay is reset to 0 so that the 320 ms delay from the shrink step is not
        // reused.
        parentListener.controller.overlay.dotView.animate().scaleX(1.1f).scaleY(1.1f).alpha(0.0f).setDuration(380)
                .setStartDelay(0).setListener(new TapDotFadeListener(this));
    }
}
