/*
 * Dismisses the activity's bottom sheet once a flip finishes, with no runnable to run afterwards.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FlipFinishedCallback;

final class SheetDismissListener implements FlipFinishedCallback {
    final FlipboardActivity activity;

    SheetDismissListener(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void onFlipped() {
        this.activity.bottomSheet.dismissSheet((Runnable) null);
    }
}
