/*
 * Handles the reply to a Flipboard login or account-creation request made with a Facebook token.
 * Both notifySuccess and notifyFailure clear the fragment's requestInFlight flag first, so a later
 * Facebook result is no longer ignored by onSuccess. A reply whose success flag is set goes to
 * handleLoginSuccess. Any other outcome ends in a dialog, shown only while the activity exists and
 * is resumed.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.ActivityDialogs;
import flipboard.service.FlapCallback;

final class FacebookAuthenticateFragment$1 implements FlapCallback {
    final FacebookAuthenticateFragment fragment;

    FacebookAuthenticateFragment$1(FacebookAuthenticateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void notifySuccess(Object obj) {
        UserInfo result = (UserInfo) obj;
        this.fragment.requestInFlight.set(false);
        // A delivered reply can still be a rejection, so success is decided by the flag and not by
        // which callback ran.
        if (result.success) {
            FacebookAuthenticateFragment.handleLoginSuccess(this.fragment, result);
        } else {
            FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
            if (activity != null && activity.resumed) {
                ActivityDialogs.dismissDialog(activity, "loading");
                String errorTitle = null;
                // The title stays null for ADD_TO_EXISTING_ACCOUNT and
                // RELOGIN_TO_FACEBOOK_SERVICE.
                if (this.fragment.fragmentAction.equals(FacebookAuthenticateFragment.FragmentAction.LOGIN_TO_FLIPBOARD)) {
                    errorTitle = activity.getString(R.string.generic_login_err_title);
                } else if (this.fragment.fragmentAction.equals(FacebookAuthenticateFragment.FragmentAction.CREATE_FLIPBOARD_ACCOUNT)) {
                    errorTitle = activity.getString(R.string.createaccount_failed_title);
                }
                String errorMessage = result.errormessage;
                // The server's own message is preferred, and the generic text is used only when it
                // is absent.
                if (errorMessage == null) {
                    errorMessage = activity.getString(R.string.generic_login_err_msg);
                }
                ActivityDialogs.showErrorDialog(activity, errorTitle, errorMessage, false);
            }
        }
    }

    @Override
    public final void notifyFailure(String message) {
        this.fragment.requestInFlight.set(false);
        ActivityDialogs.dismissDialog((FlipboardActivity) this.fragment.getActivity(), "loading");
        // A "418" message shows the maintenance dialog instead of the login error.
        if (message.equals("418")) {
            ActivityDialogs.showMaintenanceDialog((FlipboardActivity) this.fragment.getActivity());
            return;
        }
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        if (activity != null && activity.resumed) {
            String alertMessage = activity.getString(R.string.generic_login_err_msg);
            ActivityDialogs.showErrorDialog(activity, activity.getString(R.string.generic_login_err_title), alertMessage, true);
        }
    }
}
