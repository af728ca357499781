/*
 * Handles the flip hint's Dismiss button by recording the hint action and then hiding the overlay.
 */
package flipboard.gui.hints;

import android.view.View;

import flipboard.service.HintStateStore;

/**
 * Records and dismisses the flip hint.
 */
final class FlipDismissClickListener implements View.OnClickListener {

    final FlipHintController controller;

    FlipDismissClickListener(FlipHintController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // The action is recorded before hiding, so it is stored whatever hiding does.
        HintStateStore.getInstance().recordHintAction("hint_item_flips");
        controller.overlay.hide();
    }
}
