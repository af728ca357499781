/*
 * Applies a fetched list of share targets to the compose screen on the main thread. It acts only
 * while the account the request was made for is still the selected one, so a late answer for an
 * account the user has switched away from is dropped. The chosen targets go into an FLObject that
 * maps the SHA-1 of each target's remote id to its name. That map is then passed to
 * updateComposeView.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.FLObject;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.toolbox.CommonUtils;

final class ComposeFragmentClosure11$1 implements Runnable {
    final ComposeFragmentClosure11 callback;
    final SectionListResult result;

    ComposeFragmentClosure11$1(ComposeFragmentClosure11 callback, SectionListResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        if (this.callback.account == this.callback.fragment.selectedAccount) {
            ComposeFragment.clearShareTargetsTask(this.callback.fragment);
            FLObject newShareTargets = new FLObject();
            // Targets are chosen only when the result has items and the service takes share
            // targets. Items marked default are taken in order, stopping after the first one when
            // the service allows just one selected target.
            if (!(this.result.results == null || this.result.results.size() <= 0 || !ComposeFragment.hasShareTargets(this.callback.fragment, this.callback.service))) {
                for (SectionListItem ft : this.result.results) {
                    if (ft._default) {
                        newShareTargets.put(CommonUtils.sha1(CommonUtils.toStringOrNull(ft.remoteid)), ft.getName());
                        if (!this.callback.service.supportsMultipleSelectedShareTargets) {
                            break;
                        }
                    }
                }
                // When no item is marked default, the first item is used, provided it has a name.
                // For example, two items A and B, neither default, give just A.
                if (newShareTargets.size() == 0) {
                    SectionListItem firstTarget = this.result.results.get(0);
                    if (firstTarget.getName() != null) {
                        newShareTargets.put(CommonUtils.sha1(CommonUtils.toStringOrNull(firstTarget.remoteid)), firstTarget.getName());
                    }
                }
            }
            // An empty map means nothing could be chosen. The fragment is still marked as loaded,
            // and the view is updated with the empty map.
            if (newShareTargets.isEmpty()) {
                ComposeFragment.log.warn("unable to fetch share targets for %s: %s", this.callback.service.getName(), this.result);
                ComposeFragment.setShareTargetsLoaded(this.callback.fragment);
            }
            View view = this.callback.fragment.getView();
            // getView() returns null once the fragment's view is gone, and then no update is made.
            if (view != null) {
                this.callback.fragment.updateComposeView(view, this.callback.fragment.selectedAccount, newShareTargets);
            }
        }
    }
}
