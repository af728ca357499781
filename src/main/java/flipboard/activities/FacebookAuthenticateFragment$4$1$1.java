/*
 * Dialog listener passed to tryShowLimitedAccessAlert. When the alert is dismissed, it runs the
 * same finishSignIn step as the no-alert path, so the section opens only after the user closes the
 * alert.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

final class FacebookAuthenticateFragment$4$1$1 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final FacebookAuthenticateFragment$4$1 runnable;

    FacebookAuthenticateFragment$4$1$1(FacebookAuthenticateFragment$4$1 runnable, FlipboardActivity activity) {
        this.runnable = runnable;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        FacebookAuthenticateFragment$4.finishSignIn(this.runnable.observer, this.activity);
    }
}
