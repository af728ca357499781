package flipboard.activities;

import android.view.View;

final class DClosure11$2 implements Runnable {
    final DClosure11 callback;

    DClosure11$2(DClosure11 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback.account == this.callback.fragment.selectedAccount) {
            ComposeFragment.access$6700(this.callback.fragment);
            ComposeFragment.access$6800(this.callback.fragment);
            View view = this.callback.fragment.getView();
            if (view != null) {
                this.callback.fragment.updateComposeView(view, this.callback.fragment.selectedAccount, null);
            }
        }
    }
}
