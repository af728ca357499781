/*
 * Completes a Facebook login after the switch to the new user. It ends first launch, logs the
 * sign-in result, and sets RESULT_OK before finishing the activity. Nothing happens if the
 * fragment has no activity.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

final class FacebookAuthenticateFragment$3$1 implements Runnable {
    final FacebookAuthenticateFragment$3 observer;

    FacebookAuthenticateFragment$3$1(FacebookAuthenticateFragment$3 observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.observer.fragment.getActivity();
        if (activity != null) {
            this.observer.fragment.flipboardManager.finishFirstLaunch();
            LoginActivity.logSignInResult(1, LoginActivity.SignInMethod.facebook, this.observer.fragment.eventCategory, this.observer.fragment.loginInitFrom);
            // Only LOGIN_TO_FLIPBOARD restarts the launch activity. CREATE_FLIPBOARD_ACCOUNT just
            // returns its result, and handleLoginSuccess sends no other action here.
            if (this.observer.fragment.fragmentAction == FacebookAuthenticateFragment.FragmentAction.LOGIN_TO_FLIPBOARD) {
                Intent intent = LaunchActivity.createLaunchIntent(activity);
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above the
                // launch activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.observer.fragment.startActivity(intent);
            }
            this.observer.fragment.getActivity().setResult(Activity.RESULT_OK);
            this.observer.fragment.getActivity().finish();
        }
    }
}
