package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Called once the flip hint dot has faded out; repositions the dot and starts the next animation loop after a pause.
 */
final class FlipDotFadeListener extends AnimatorListenerAdapter {

    final FlipDotShrinkListener parentListener;

    FlipDotFadeListener(FlipDotShrinkListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Loop step 3 of 3: reposition and fade in again after 1500 ms, instead of the initial
        // 3000 ms.
        parentListener.parentListener.controller.positionDot();
        parentListener.parentListener.controller.animateDot(1500);
    }
}
