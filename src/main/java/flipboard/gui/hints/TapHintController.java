package flipboard.gui.hints;

import android.view.View;

/**
 * Handles positioning and animation of the hint dot over tappable items.
 */
final class TapHintController extends HintController {
    final HintOverlayView overlay;

    /**
     * Center position of the view passed to measureTarget.
     */
    private int originX;
    private int originY;

    /**
     * Number of completed hint dot animation loops.
     */
    int tapCount = 0;


    TapHintController(HintOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    void measureTarget(View targetView, int deltaX, int deltaY) {
        // Centre of the target in its parent's coordinates; the offsets are not used.
        originX = (targetView.getLeft() + (targetView.getRight() - targetView.getLeft()) / 2);
        originY = (targetView.getTop() + (targetView.getBottom() - targetView.getTop()) / 2);
    }

    @Override
    void show() {
        if (overlay.targetProvider != null && overlay.targetProvider.getTapHintTargetView() != null) {
            // The count is reset so the text waits for three new loops each time the hint is
            // shown.
            tapCount = 0;
            animateDot(3000);
        }
    }

    @Override
    void hide() {
        overlay.dotView.animate().setListener(null).cancel();
    }

    @Override
    void reset() {
        positionDot();
    }

    /**
     * Position the dot over the hint target view. If no view is provided as the hint target, the dot will be centered
     * at the measured origin.
     */
    void positionDot() {
        int targetCenterX = originX;
        int targetCenterY = originY;
        if (overlay.targetProvider != null) {
            View targetView = overlay.targetProvider.getTapHintTargetView();
            if (targetView != null) {
                // Uses parent coordinates, matching the origin, so no translation happens when the
                // target is the measured view.
                int targetX = targetView.getLeft();
                int targetWidth = targetView.getRight() - targetX;
                targetCenterX = targetX + targetWidth / 2;
                int targetY = targetView.getTop();
                int targetHeight = targetView.getBottom() - targetView.getTop();
                targetCenterY = targetY + targetHeight / 2;
            }
        }

        // Calculate the required translation from the measured origin to the target position.
        overlay.dotView.setTranslationX(targetCenterX - originX);
        overlay.dotView.setTranslationY(targetCenterY - originY);

        // Reset the states of the other view properties so that the dot starts fading in from the correct properties.
        overlay.dotView.setScaleX(1.3f);
        overlay.dotView.setScaleY(1.3f);
        overlay.dotView.setAlpha(0.0f);
    }

    /**
     * Animate the hint dot fading in over the target position.
     */
    void animateDot(long startDelay) {
        overlay.dotView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(320).setStartDelay(startDelay)
                .setListener(new TapHintLoopListener(this));
    }
}
