/*
 * Receives the answer to a share-target request made for one account and service. Both outcomes
 * are handed to the main thread: ComposeFragmentClosure11$1 takes the result, and
 * ComposeFragmentClosure11$2 handles a failure. Those runnables read the stored account to check
 * the request is still current.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionListCallback;

final class ComposeFragmentClosure11 implements SectionListCallback {
    final Account account;
    final ConfigService service;
    final ComposeFragment fragment;

    ComposeFragmentClosure11(ComposeFragment fragment, Account account, ConfigService service) {
        this.fragment = fragment;
        this.account = account;
        this.service = service;
    }

    @Override
    public final void notifySuccess(SectionListResult result) {
        FlipboardManager.instance.runOnMainThread(new ComposeFragmentClosure11$1(this, result));
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        // The failure is logged on the calling thread before the switch to the main thread.
        ComposeFragment.log.warn("failed to fetch share targets for %s: %s", this.service.getName(), errorMessage);
        FlipboardManager.instance.runOnMainThread(new ComposeFragmentClosure11$2(this));
    }
}
