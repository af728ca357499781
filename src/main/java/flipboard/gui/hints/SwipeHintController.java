package flipboard.gui.hints;

import android.view.View;

/**
 * Animates the hint dot for the vertical swipe hint.
 */
final class SwipeHintController extends HintController {
    final HintOverlayView overlay;

    /**
     * Count of the number of hint dot animation cycles completed.
     */
    int swipeCount = 0;

    /**
     * Vertical offsets of the dot's start and end positions from the target's center.
     */
    private int offsetY;
    int endOffsetY;


    SwipeHintController(HintOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    void measureTarget(View targetView, int pageHorizontalOffset, int pageVerticalOffset) {
        // The parameters are used as a range: the second minus the first gives the span called
        // pageWidth.
        int pageWidth = pageVerticalOffset - pageHorizontalOffset;
        int targetHeight = targetView.getBottom() - targetView.getTop();
        int targetMidtop = targetView.getTop() + (targetHeight / 2);
        // One twentieth of the space left beside the target; e.g. (1000 - 200) / 20 = 40.
        int fontHeight = (pageWidth - targetHeight) / 20;
        // Start offset from the target centre toward the page end; e.g. with 0..1000, target top
        // 400 and height 200 (midtop 500): 1000 - 40 - 100 - 500 = 360.
        offsetY = (pageVerticalOffset - fontHeight - (targetHeight / 2) - targetMidtop);
        // End at 35% into the range: same example gives 350 + 0 - 500 = -150, so the dot travels
        // upward.
        endOffsetY = (int) (pageWidth * 0.35) + pageHorizontalOffset - targetMidtop;
    }

    /**
     * Reset the loop count and animate the hint dot after a delay.
     */
    @Override
    public void show() {
        // The count is reset so the hint text waits for three fresh loops on each show.
        swipeCount = 0;
        animateDot(3000);
    }

    @Override
    public void hide() {
        overlay.dotView.animate().setListener(null).cancel();
    }

    @Override
    void reset() {
        positionDot();
    }

    /**
     * Position the hint dot at its starting point, with animation properties reset for the next hint display.
     */
    void positionDot() {
        overlay.dotView.setTranslationX(0);
        // Horizontal position stays at the target centre; only the vertical start changes.
        overlay.dotView.setTranslationY(offsetY);
        overlay.dotView.setScaleX(1.3f);
        overlay.dotView.setScaleY(1.3f);
        overlay.dotView.setAlpha(0.0f);
    }

    /**
     * Animate the hint dot fading in. {@link SwipeHintLoopListener} then moves and fades it, and
     * {@link SwipeDotFadeListener} resets it for the next loop.
     */
    void animateDot(long startDelay) {
        overlay.dotView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(192).setStartDelay(startDelay)
                .setListener(new SwipeHintLoopListener(this));
    }
}
