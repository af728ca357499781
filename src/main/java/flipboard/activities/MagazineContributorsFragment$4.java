/*
 * Callback on the undo snackbar that sends the held removal through commitPendingRemoval. It does
 * nothing if undo has already set pendingRemoval to null.
 */
package flipboard.activities;

final class MagazineContributorsFragment$4 implements com.nispok.snackbar.a.b_2 {
    final MagazineContributorsFragment fragment;

    MagazineContributorsFragment$4(MagazineContributorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a() {
        this.fragment.commitPendingRemoval();
    }
}
