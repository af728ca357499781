/*
 * Handles a login prompt dialog. Both flags are fixed at false, so the positive button always
 * opens account creation with the given source and the neutral button does nothing.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogListenerAdapter;

final class LoginDialogListener extends DialogListenerAdapter {
    final FlipboardActivity activity;
    /**
     * Constant false, so onNeutralClick never finishes the activity.
     */
    final boolean finishOnNeutral = false;
    /**
     * Constant false, so onPositiveClick always takes the create-account branch.
     */
    final boolean signedIn = false;
    final String source;

    LoginDialogListener(FlipboardActivity activity, String source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        if (this.signedIn) {
            NavigationHelper.openHome(this.activity);
        } else {
            NavigationHelper.openCreateAccount(this.activity, this.source);
        }
    }

    @Override
    public final void onNeutralClick(android.support.v4.app.DialogFragment dialog) {
        if (this.finishOnNeutral) {
            this.activity.finish();
        }
    }
}
