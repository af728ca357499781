package flipboard.gui.hints;

import android.view.View;

/**
 * Performs the click on the target view, and dismisses the hint.
 */
final class FlipTryNowClickListener implements View.OnClickListener {

    final FlipHintController controller;

    FlipTryNowClickListener(FlipHintController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // Does nothing once hide has cleared the target, so stale clicks after dismissal are
        // ignored.
        if (controller.targetView != null) {
            controller.targetView.performClick();
            controller.overlay.hide();
        }
    }

}
