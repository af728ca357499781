package flipboard.gui.hints;

import android.view.View;

/**
 * Indicates the specific views to be animated when showing tap and flip hints on a page.
 */
public interface HintTargetProvider {
    /**
     * May return null, in which case the tap dot does not animate.
     */
    public View getTapHintTargetView();

    /**
     * May return null, in which case the flip dot and popover are not shown.
     */
    public View getFlipHintTargetView();
}
