package flipboard.gui.hints;

import android.view.View;

/**
 * Controls an aspect of the hint overlay view, such as tap or flip hints.
 */
abstract class HintController {

    /**
     * Measure the given view, to position the hint dot.
     */
    abstract void measureTarget(View view, int horizontalOriginOffset, int verticalOriginOffset);

    /**
     * Show the hint: make the hint dot visible and animating.
     */
    abstract void show();

    /**
     * Hide the hint: cancel any hint dot animation.
     */
    abstract void hide();

    /**
     * Reposition and reset the animation state of the hint dot.
     */
    abstract void reset();
}
