/*
 * Callback on the undo snackbar that sends the held removal through commitPendingRemoval. It does
 * nothing if undo has already set pendingRemoval to null.
 */
package flipboard.activities;

final class MagazineContributorsFragment$4 implements com.nispok.snackbar.listeners.ActionSwipeListener {
    final MagazineContributorsFragment fragment;

    MagazineContributorsFragment$4(MagazineContributorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwipeToDismiss() {
        this.fragment.commitPendingRemoval();
    }
}
