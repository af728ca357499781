/*
 * Decides where the app goes once the user switch has completed. It reports RESULT_OK, then takes
 * one of three routes. Coming from the briefing screen, it simply closes the login screen. An
 * account with no table of contents gets a default one built. Any other account restarts the
 * launch activity.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

final class LoginActivityClosure6x1x1 implements Runnable {
    final LoginActivityClosure6x1 observer;

    LoginActivityClosure6x1x1(LoginActivityClosure6x1 closure) {
        this.observer = closure;
    }

    @Override
    public final void run() {
        // Nothing is done once the activity is gone.
        if (this.observer.parent.activity != null) {
            this.observer.parent.activity.setResult(Activity.RESULT_OK);
            boolean needsFirstLaunch = !this.observer.info.hasToc;
            if (this.observer.parent.activity.initFrom == LoginActivity.LoginInitFrom.briefing) {
                this.observer.parent.activity.manager.finishFirstLaunch();
                LoginActivity.logSignInResult(1, LoginActivity.SignInMethod.google, this.observer.parent.activity.eventCategory, this.observer.parent.activity.initFrom);
                // loginInProgress is set before finish on both closing paths.
                this.observer.parent.activity.loginInProgress = true;
                this.observer.parent.activity.finish();
            } else if (needsFirstLaunch) {
                // This path neither logs nor finishes; buildDefaultToc decides what comes next.
                LoginActivity.buildDefaultToc(this.observer.parent.activity);
            } else {
                LoginActivity.logSignInResult(1, LoginActivity.SignInMethod.google, this.observer.parent.activity.eventCategory, this.observer.parent.activity.initFrom);
                this.observer.parent.activity.manager.finishFirstLaunch();
                Intent launchIntent = LaunchActivity.createLaunchIntent(this.observer.parent.activity);
                // NEW_TASK with CLEAR_TASK makes the launch activity the root of a fresh task, so
                // Back cannot return to the login screen.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.observer.parent.activity.startActivity(launchIntent);
                this.observer.parent.activity.loginInProgress = true;
                this.observer.parent.activity.finish();
            }
        }
    }
}
