package flipboard.gui.hints;

import android.view.View;

import flipboard.gui.PopoverWindow;
import flipboard.toolbox.DisplayUtil;

/**
 * Controls animation of the flip hint dot.
 */
final class FlipHintController extends HintController {
    final HintOverlayView overlay;

    /**
     * Center position of the view passed to measureTarget.
     */
    private int originX;
    private int originY;

    View targetView;
    /**
     * Created once by FlipHintShowListener and cleared in hide, so a new popover is built only
     * after hiding.
     */
    PopoverWindow popover;

    private int[] location = new int[2];


    FlipHintController(HintOverlayView overlay) {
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
        // Without a flip target there is no dot animation, and so no popover either.
        if (overlay.targetProvider != null && overlay.targetProvider.getFlipHintTargetView() != null) {
            animateDot(3000);
        }
    }

    @Override
    void hide() {
        overlay.dotView.animate().setListener(null).cancel();
        if (popover != null) {
            popover.dismiss();
            popover = null;
        }
        // Cleared so the Try Now and popover callbacks do nothing after hiding.
        targetView = null;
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
        int viewCenterX = originX;
        int viewCenterY = originY;
        if (overlay.targetProvider != null) {
            // Also stores the target for the popover and the click listeners that use it.
            targetView = overlay.targetProvider.getFlipHintTargetView();
            if (targetView != null) {
                // Calculate the location of the target view, relative to the overlay.
                DisplayUtil.getRelativeLocation(targetView, overlay, location);
                // Location is relative to the overlay, so this centre is in a different frame than
                // the origin used by TapHintController.
                int viewX = location[0];
                viewCenterX = viewX + targetView.getWidth() / 2;
                int viewY = location[1];
                viewCenterY = viewY + targetView.getHeight() / 2;
            }
        }

        // Calculate the required translation from the measured origin to the target position.
        overlay.dotView.setTranslationX(viewCenterX - originX);
        overlay.dotView.setTranslationY(viewCenterY - originY);

        // Reset the states of the other view properties so that the dot starts fading in from the correct properties.
        overlay.dotView.setScaleX(1.0f);
        overlay.dotView.setScaleY(1.0f);
        overlay.dotView.setAlpha(0.0f);
    }

    /**
     * Animate the hint dot, scaling down and fading in. Shows the hint popover when the animation completes.
     */
    void animateDot(long startDelay) {
        // Ends at 0.6 scale and 0.75 alpha; the listener then shows the popover and continues the
        // loop.
        overlay.dotView.animate().scaleX(0.6f).scaleY(0.6f).alpha(0.75f).setDuration(320).setStartDelay(startDelay)
                .setListener(new FlipHintShowListener(this));
    }
}
