/*
 * Runs the success step of a password login: finishes first launch, sets the activity's result to
 * OK, logs a successful flipboard sign in and sets loginInProgress so the closing activity's
 * onPause logs no failed exit. From briefing it returns the flipboard account's name and profile
 * image as result extras and opens nothing. Otherwise it opens the launch screen as a fresh task,
 * starting on page 1 for tablet layouts.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.FlipboardApplication;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

final class LoginActivityClosure3x1 implements Runnable {
    final LoginActivityClosure3 outer;
    final FlipboardManager manager;

    LoginActivityClosure3x1(LoginActivityClosure3 outer, FlipboardManager manager) {
        this.outer = outer;
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.finishFirstLaunch();
        outer.activity.setResult(Activity.RESULT_OK);
        LoginActivity.logSignInResult(1, LoginActivity.SignInMethod.flipboard, outer.activity.eventCategory, outer.activity.initFrom);
        outer.activity.loginInProgress = true;

        final Intent intent;
        // From briefing, the signed in account is handed back as the result instead of opening the launch screen.
        if (outer.activity.initFrom == LoginActivity.LoginInitFrom.briefing) {
            intent = null;
            Account session = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
            String username = session.getName();
            // The profile extra stays null when the account has no userService.
            String profileImage = session.userService != null ? session.userService.getProfileImage() : null;
            Intent briefingBridgeIntent = new Intent();
            briefingBridgeIntent.putExtra("name", username);
            briefingBridgeIntent.putExtra("profile", profileImage);

            outer.activity.setResult(Activity.RESULT_OK, briefingBridgeIntent);
        } else {
            intent = LaunchActivity.createLaunchIntent(outer.activity);
            if (FlipboardApplication.instance.isTabletLayout) {
                intent.putExtra("extra_start_page_index", 1);
            }
        }

        // Both setResult calls come before finish, which Android requires for the result to reach
        // the caller; the dialog dismissal and the launch come after.
        outer.activity.finish();

        LoginActivity.dismissProgressDialog(outer.activity, outer.activity.loginProgressDialog);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            outer.activity.startActivity(intent);
        }
    }
}
