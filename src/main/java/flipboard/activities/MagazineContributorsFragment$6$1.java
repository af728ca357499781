/*
 * Runnable posted by the failure callback to restore the list's rows with bindSection and tell
 * the list, both on the main thread.
 */
package flipboard.activities;

final class MagazineContributorsFragment$6$1 implements Runnable {
    final MagazineContributorsFragment$6 callback;

    MagazineContributorsFragment$6$1(MagazineContributorsFragment$6 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.fragment.adapter.bindSection(this.callback.fragment.section);
        this.callback.fragment.adapter.notifyDataSetChanged();
    }
}
