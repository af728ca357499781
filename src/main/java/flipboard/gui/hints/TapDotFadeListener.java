package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Called once the tap hint dot has faded out; repositions the dot and starts the next animation loop after a pause.
 */
final class TapDotFadeListener extends AnimatorListenerAdapter {

    final TapDotGrowListener parentListener;

    TapDotFadeListener(TapDotGrowListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Repositions so a target that changed is followed on the next loop.
        parentListener.parentListener.controller.positionDot();
        parentListener.parentListener.controller.animateDot(1500);
    }
}
