/*
 * Main-thread follow-up to the heap dump in FlipboardActivityClosure8x2: it closes the progress
 * dialog and shows a success toast.
 */
package flipboard.activities;

import flipboard.app.R;

final class FlipboardActivity$8$2$1 implements Runnable {
    final FlipboardActivityClosure8x2 parent;

    FlipboardActivity$8$2$1(FlipboardActivityClosure8x2 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        FlipboardActivity activity = parent.parent.activity;
        // Skipped when the activity is no longer resumed, so neither the dialog nor the toast is
        // touched on a paused screen.
        if (activity.resumed) {
            activity.dismissDialogSafely(parent.dialog);
            activity.getToast().showWithIcon(R.drawable.progress_check, "Dump successful, use adb pull to get it");
        }
    }
}
