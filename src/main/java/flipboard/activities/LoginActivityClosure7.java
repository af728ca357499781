/*
 * Closes the given progress dialog when run.
 */
package flipboard.activities;

import flipboard.gui.dialog.ProgressDialogFragment;

final class LoginActivityClosure7 implements Runnable {
    final ProgressDialogFragment dialog;
    final LoginActivity activity;

    LoginActivityClosure7(LoginActivity activity, ProgressDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // The dialog can be null, for example when LoginActivityClosure5 skipped showing it
        // because the activity was not resumed.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
