/*
 * Callback for a reserve-URL request made with the post text. Success is logged and then finished
 * on the main thread by ComposeFragmentClosure14$1.
 */
package flipboard.activities;

import flipboard.model.FLObject;
import flipboard.service.FlapCallback;

final class ComposeFragmentClosure14 implements FlapCallback {
    final String text;
    final ComposeFragment fragment;

    ComposeFragmentClosure14(ComposeFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void notifySuccess(Object obj) {
        FLObject result = (FLObject) obj;
        ComposeFragment.log.info("reserve url successful: %s", result);
        this.fragment.flipboardManager.runOnMainThread(new ComposeFragmentClosure14$1(this, result));
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        ComposeFragment.log.warn("reserve url failed: %s", errorMessage);
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        // A failure is reported only while the host activity exists and is resumed, so nothing is
        // shown after the user has left. The host must be a FlipboardActivity for the cast to
        // succeed.
        if (activity != null && activity.resumed) {
            this.fragment.flipboardManager.runOnMainThread(new ComposeFragmentClosure14$2(this));
        }
    }
}
