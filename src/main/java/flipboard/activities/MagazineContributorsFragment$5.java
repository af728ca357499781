/*
 * Undo for a removal: forgets the held member and rebuilds the rows.
 */
package flipboard.activities;

final class MagazineContributorsFragment$5 implements com.nispok.snackbar.listeners.ActionClickListener {
    final MagazineContributorsFragment fragment;

    MagazineContributorsFragment$5(MagazineContributorsFragment fragment) {
        this.fragment = fragment;
    }

    // Undo: drops the pending removal and rebuilds the list from the section.
    @Override
    public final void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
        this.fragment.pendingRemoval = null;
        // bindSection rebuilds from section.comments, which still holds the member because only
        // the adapter's lists were edited.
        this.fragment.adapter.bindSection(this.fragment.section);
        this.fragment.adapter.notifyDataSetChanged();
    }
}
