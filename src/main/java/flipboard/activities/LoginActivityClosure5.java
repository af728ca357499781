/*
 * Shows the "signing in" progress dialog and stores it on the activity, so later login callbacks
 * can dismiss that same instance.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;

final class LoginActivityClosure5 implements Runnable {
    final LoginActivity activity;

    LoginActivityClosure5(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        // The dialog is shown only while both the activity and its fragments are resumed, because
        // showing a fragment dialog after state is saved can fail.
        if (this.activity.resumed && this.activity.fragmentsResumed) {
            this.activity.loginProgressDialog = new ProgressDialogFragment();
            this.activity.loginProgressDialog.setMessage(R.string.signing_in);
            this.activity.loginProgressDialog.show(this.activity.getSupportFragmentManager(), "progress");
        }
    }
}
