/*
 * Handles the server's answer to a magazine edit started by saveMagazine in EditMagazineFragment.
 * Both outcomes move their UI work onto the main thread, cancel the delayed show-progress
 * runnable, dismiss the progress dialog only while the activity is resumed, and show a toast.
 * Success also writes the fragment's magazine into the current user and finishes the activity.
 * Failure leaves the screen open with its edited values.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;

final class EditMagazineCallback implements FlapCallback {
    /**
     * This is the runnable that saveMagazine posted with a half-second delay. Removing it here
     * stops the dialog from appearing when the answer arrives first.
     */
    final Runnable onDone;
    final ProgressDialogFragment dialog;
    final EditMagazineFragment fragment;

    EditMagazineCallback(EditMagazineFragment fragment, Runnable onDone, ProgressDialogFragment dialog) {
        this.fragment = fragment;
        this.onDone = onDone;
        this.dialog = dialog;
    }

    @Override
    public void notifySuccess(Object success) {
        FLObject object = (FLObject) success;
        FlipboardActivity.activitiesLog.info("edit magazine success %s", object);
        fragment.flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This runs before the activity null check, so the user's copy is updated even
                // when the screen is gone.
                fragment.flipboardManager.currentUser.updateMagazine(fragment.magazine);
                if (fragment.activity != null) {
                    FlipboardManager.instance.removeCallbacks(onDone);
                    if (fragment.activity.resumed) {
                        dialog.dismiss();
                    }
                    fragment.activity.getToast().showWithIcon(R.drawable.progress_check, fragment.activity.getString(R.string.done_button));
                    fragment.activity.finish();
                }
            }
        });

    }

    @Override
    public void notifyFailure(String error) {
        FlipboardActivity.activitiesLog.info("edit magazine notifyFailure %s", error);
        if (fragment.activity != null) {
            fragment.flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FlipboardManager.instance.removeCallbacks(onDone);
                    if (fragment.activity.resumed) {
                        dialog.dismiss();
                    }
                    fragment.activity.getToast().showWithIcon(R.drawable.progress_fail, fragment.activity.getString(R.string.edit_magazine_error_message));
                }
            });

        }
    }
}
