/*
 * Runs on the main thread after a share-target fetch failed. Only while the request's account is
 * still selected, it clears the pending task, marks the targets loaded and redraws the compose
 * view with no targets.
 */
package flipboard.activities;

import android.view.View;

final class ComposeFragmentClosure11$2 implements Runnable {
    final ComposeFragmentClosure11 callback;

    ComposeFragmentClosure11$2(ComposeFragmentClosure11 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback.account == this.callback.fragment.selectedAccount) {
            ComposeFragment.clearShareTargetsTask(this.callback.fragment);
            ComposeFragment.setShareTargetsLoaded(this.callback.fragment);
            View view = this.callback.fragment.getView();
            if (view != null) {
                this.callback.fragment.updateComposeView(view, this.callback.fragment.selectedAccount, null);
            }
        }
    }
}
