/*
 * Shows the edit progress dialog under the tag editing_magazine. saveMagazine posts it with a 500
 * ms delay, and EditMagazineCallback removes it when the request answers.
 */
package flipboard.activities;

import flipboard.gui.dialog.ProgressDialogFragment;

final class ShowProgressRunnable implements Runnable {
    final EditMagazineFragment fragment;
    final ProgressDialogFragment dialog;

    ShowProgressRunnable(EditMagazineFragment fragment, ProgressDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show(fragment.activity.getSupportFragmentManager(), "editing_magazine");
    }
}
