/*
 * Finishes a Facebook-based account creation on the main thread. It first clears requestInFlight.
 * Then, if the activity is still resumed, it either returns RESULT_OK with the invite string and
 * closes, or shows a failure toast.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager.CreateAccountMessage;

final class FacebookAuthenticateFragment$2$1 implements Runnable {
    final FlipboardManager.CreateAccountMessage message;
    final Object result;
    final FacebookAuthenticateFragment$2 observer;

    FacebookAuthenticateFragment$2$1(FacebookAuthenticateFragment$2 observer, FlipboardManager.CreateAccountMessage message, Object result) {
        this.observer = observer;
        this.message = message;
        this.result = result;
    }

    @Override
    public final void run() {
        this.observer.fragment.requestInFlight.set(false);
        FlipboardActivity activity = (FlipboardActivity) this.observer.fragment.getActivity();
        if (activity != null && activity.resumed) {
            if (this.message == FlipboardManager.CreateAccountMessage.SUCCEEDED) {
                // The invite string is never null here, because onCreateView replaces a missing
                // argument with "".
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("extra_invite", this.observer.fragment.inviteString));
                activity.finish();
            } else if (this.result != null) {
                // Any outcome other than SUCCEEDED that carries a result is expected to carry a
                // String message.
                activity.getToast().showWithIcon(R.drawable.progress_fail, (String) this.result);
            } else {
                activity.getToast().showWithIcon(R.drawable.progress_fail, activity.getString(R.string.createaccount_failed_title));
            }
        }
    }
}
