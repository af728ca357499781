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

    LoginActivityClosure3(LoginActivity loginActivity, AtomicReference atomicReference, String str, String str2) {
        this.activity = loginActivity;
        this.reference = atomicReference;
        this.username = str;
        this.password = str2;
    }

    @Override
    public final void onNotify(Object observed, Object obj, Object arg) {
        final FlipboardManager flipboardManager = (FlipboardManager) observed;
        FlipboardManager.LoginMessage loginMessage = (FlipboardManager.LoginMessage) obj;
        switch (loginMessage) {
            case SWITCHAROO:
                LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog2);
                flipboardManager.runOnMainThread(new LoginActivityClosure3x3(this, flipboardManager));
                return;
            case SUCCEEDED:
                flipboardManager.runOnMainThread(new LoginActivityClosure3x1(this, flipboardManager));
                return;
            case FAILED:
                String message = (String) arg;
                LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog2);
                flipboardManager.runOnMainThread(new LoginActivityClosure3x2(this, flipboardManager, message));
                return;
            case CANCELED:
                LoginActivity.dismissProgressDialog(this.activity, this.activity.progressDialog2);
                return;
            default:
                return;
        }
    }
}
