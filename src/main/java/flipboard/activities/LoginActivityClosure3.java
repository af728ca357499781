/*
 * Reacts to login progress messages from the FlipboardManager it observes, for a username/password
 * sign-in. Each outcome takes its own route: most cases first close the activity's "signing in"
 * dialog, then any UI follow-up runs as a separate closure posted to the main thread.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.LoginMessage;
import flipboard.toolbox.Observer;

import java.util.concurrent.atomic.AtomicReference;

final class LoginActivityClosure3 implements Observer {
    final LoginActivity activity;
    final AtomicReference reference;
    final String username;
    final String password;

    LoginActivityClosure3(LoginActivity activity, AtomicReference reference, String username, String password) {
        this.activity = activity;
        this.reference = reference;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onNotify(Object observed, Object msg, Object arg) {
        final FlipboardManager flipboardManager = (FlipboardManager) observed;
        FlipboardManager.LoginMessage loginMessage = (FlipboardManager.LoginMessage) msg;
        switch (loginMessage) {
            case SWITCHAROO:
                LoginActivity.dismissProgressDialog(this.activity, this.activity.loginProgressDialog);
                flipboardManager.runOnMainThread(new LoginActivityClosure3x3(this, flipboardManager));
                return;
            case SUCCEEDED:
                // SUCCEEDED is the only outcome that leaves the progress dialog open here; the
                // posted closure handles what follows.
                flipboardManager.runOnMainThread(new LoginActivityClosure3x1(this, flipboardManager));
                return;
            case FAILED:
                // For FAILED, arg carries the error text, which is passed on to the main-thread
                // closure.
                String message = (String) arg;
                LoginActivity.dismissProgressDialog(this.activity, this.activity.loginProgressDialog);
                flipboardManager.runOnMainThread(new LoginActivityClosure3x2(this, flipboardManager, message));
                return;
            case CANCELED:
                LoginActivity.dismissProgressDialog(this.activity, this.activity.loginProgressDialog);
                return;
            default:
                return;
        }
    }
}
