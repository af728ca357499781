/*
 * Handles the server's reply to a sign-in made with a third-party provider token. Both outcomes
 * first close the progress dialog and, for "googleplus", hand the used token back to the Google
 * helper. Successful logins go on to switch the signed-in user through an observer, and failures
 * end in an error or maintenance dialog.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.ActivityDialogs;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;

final class LoginActivityClosure6 implements FlapCallback {
    final LoginActivity activity;
    final String provider;
    final String token;

    LoginActivityClosure6(LoginActivity activity, String provider, String token) {
        this.activity = activity;
        this.provider = provider;
        this.token = token;
    }

    @Override
    public final void notifySuccess(Object o) {
        UserInfo info = (UserInfo) o;
        LoginActivity.dismissProgressDialog(this.activity, this.activity.loginProgressDialog);
        // The token is cleared on both the success and failure paths, so a later attempt does not
        // reuse it.
        if (this.provider.equals("googleplus")) {
            this.activity.googleSignInHelper.clearToken(this.token);
        }
        if (info.success) {
            // The switch finishes asynchronously, so navigation waits for LoginActivityClosure6x1
            // to be notified.
            FlipboardManager.instance.switchToUser(info, new LoginActivityClosure6x1(this, info));
            return;
        }
        FlipboardActivity googleLoginActivity = this.activity;
        // Error dialogs are shown only while the activity is resumed; otherwise the failure passes
        // without UI.
        if (googleLoginActivity != null && googleLoginActivity.resumed) {
            String errorMessage = info.errormessage;
            // The server's own message is preferred, for example a rejected account reason, and
            // the generic text fills in when none was sent.
            if (errorMessage == null) {
                errorMessage = googleLoginActivity.getString(R.string.generic_login_err_msg);
            }
            this.activity.log.d("Login to flipboard failed after obtaining Google plus sign-in token: %s", errorMessage);
            ActivityDialogs.showErrorDialog(this.activity, googleLoginActivity.getString(R.string.generic_login_err_title), errorMessage, false);
        }
    }

    @Override
    public final void notifyFailure(String message) {
        LoginActivity.dismissProgressDialog(this.activity, this.activity.loginProgressDialog);
        if (this.provider.equals("googleplus")) {
            this.activity.googleSignInHelper.clearToken(this.token);
        }
        // A "418" failure is reported with the maintenance dialog rather than as a login error.
        if (message.equals("418")) {
            ActivityDialogs.showMaintenanceDialog(this.activity);
            return;
        }
        FlipboardActivity googleLoginActivity = this.activity;
        if (googleLoginActivity != null && googleLoginActivity.resumed) {
            String errormessage = googleLoginActivity.getString(R.string.generic_login_err_msg);
            ActivityDialogs.showErrorDialog(googleLoginActivity, googleLoginActivity.getString(R.string.generic_login_err_title), errormessage, false);
        }
    }
}
