package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Called once the swipe hint dot has moved and faded out; resets the dot and starts the next loop after a pause.
 */
final class SwipeDotFadeListener extends AnimatorListenerAdapter {

    final SwipeHintLoopListener parentListener;

    private boolean canceled;

    SwipeDotFadeListener(SwipeHintLoopListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (canceled) {
            return;
        }
        // Resets the dot to the start offset so each loop begins from the same place.
        parentListener.controller.positionDot();
        parentListener.controller.animateDot(1500);
    }
}
