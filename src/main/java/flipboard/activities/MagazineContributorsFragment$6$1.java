/*
 * Runnable posted by the failure callback to tell the list, on the main thread, that bindSection
 * has restored its rows.
 */
package flipboard.activities;

final class MagazineContributorsFragment$6$1 implements Runnable {
    final MagazineContributorsFragment$6 callback;

    MagazineContributorsFragment$6$1(MagazineContributorsFragment$6 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.fragment.adapter.notifyDataSetChanged();
    }
}
