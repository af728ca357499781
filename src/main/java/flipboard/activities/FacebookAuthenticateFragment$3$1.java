package flipboard.activities;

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
            if (this.observer.fragment.fragmentAction == FacebookAuthenticateFragment.FragmentAction.LOGIN_TO_FLIPBOARD) {
                Intent intent = LaunchActivity.createLaunchIntent(activity);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, which clears activities above the
                // launch activity.
                intent.addFlags(67108864);
                this.observer.fragment.startActivity(intent);
            }
            // getActivity is read again here rather than reusing the null-checked local.
            this.observer.fragment.getActivity().setResult(-1);
            this.observer.fragment.getActivity().finish();
        }
    }
}
