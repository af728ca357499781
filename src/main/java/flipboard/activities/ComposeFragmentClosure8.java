/*
 * Relogin-aware handler for the send-message request. Success and failure are logged, then
 * finished on the main thread by ComposeFragmentClosure8$1 and ComposeFragmentClosure8$2. A
 * relogin request runs the base handling first and then dismisses the upload dialog through
 * ComposeFragmentClosure8$3.
 */
package flipboard.activities;

import flipboard.model.FLObject;

import flipboard.service.ServiceReloginHandler;

final class ComposeFragmentClosure8 extends ServiceReloginHandler {
    final ComposeFragment fragment;

    ComposeFragmentClosure8(ComposeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void notifySuccess(FLObject obj) {
        ComposeFragment.log.warn("Message posted");
        this.fragment.flipboardManager.runOnMainThread(new ComposeFragmentClosure8$1(this));
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        ComposeFragment.log.warn("Sending message failed: %s", errorMessage);
        this.fragment.flipboardManager.runOnMainThread(new ComposeFragmentClosure8$2(this));
    }

    @Override
    public final void reloginToService(String service, String message) {
        super.reloginToService(service, message);
        this.fragment.flipboardManager.runOnMainThread(new ComposeFragmentClosure8$3(this));
    }

    /**
     * Gives the base class and the runnables the fragment's current activity. It may be null once
     * the fragment is detached.
     */
    @Override
    public final FlipboardActivity getActivity() {
        return (FlipboardActivity) this.fragment.getActivity();
    }
}
