package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Handles repetition of the swipe hint dot animation.
 */
final class SwipeHintLoopListener extends AnimatorListenerAdapter {
    final SwipeHintController controller;

    SwipeHintLoopListener(SwipeHintController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        controller.swipeCount++;
        // After the third loop the hint text appears, and the bottomBarAnimating check shows it only
        // once.
        if (!controller.overlay.bottomBarAnimating && controller.swipeCount >= 3) {
            controller.overlay.showBottomBarWithDelay(256);
        }

        // Moves from offsetY to endOffsetY while fading, 256 ms after the fade-in ends.
        controller.overlay.dotView.animate().translationY(controller.endOffsetY).alpha(0.0f).setDuration(512)
                .setStartDelay(256).setListener(new SwipeDotFadeListener(this));
    }
}
