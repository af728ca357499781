/*
 * Posts a request to the activity's Google sign-in helper to reconnect.
 */
package flipboard.activities;

final class LoginActivityClosure4 implements Runnable {
    final LoginActivity activity;

    LoginActivityClosure4(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        this.activity.googleSignInHelper.reconnect();
    }
}
