package flipboard.gui.hints;

import flipboard.gui.PopoverClickListener;

/**
 * Passes on a click on the popover window to the flip target view.
 */
final class FlipPopoverDismissCallback implements PopoverClickListener {

    final FlipHintController controller;

    FlipPopoverDismissCallback(FlipHintController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick() {
        // Same guard as Try Now: no click is passed on after the hint has been hidden.
        if (controller.targetView != null) {
            controller.targetView.performClick();
            controller.overlay.hide();
        }
    }
}
