/*
 * Runs after each tap dot fade-in: it counts completed loops, shows the bottom bar from the third
 * loop on, then shrinks the dot after a 320 ms pause and hands off to TapDotGrowListener.
 */
package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Handles repetition of the tap hint animation.
 */
final class TapHintLoopListener extends AnimatorListenerAdapter {
    final TapHintController controller;

    TapHintLoopListener(TapHintController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controller.tapCount++;
        if (!controller.overlay.bottomBarAnimating && controller.tapCount >= 3) {
            // Unlike the swipe hint, the tap hint shows the bar with no delay.
            controller.overlay.showBottomBarWithDelay(0);
        }
        controller.overlay.dotView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).setStartDelay(320)
                .setListener(new TapDotGrowListener(this));
    }
}
