/*
 * Runs when Remove is tapped on the long-press snackbar. It hides the member locally and starts
 * the undo step. Nothing is sent yet; the member stays in section.comments until
 * commitPendingRemoval posts the removal.
 */
package flipboard.activities;

import flipboard.model.Commentary;

final class MagazineContributorsFragment$3 implements com.nispok.snackbar.listeners.ActionClickListener {
    final MagazineContributorsFragment fragment;
    final Commentary commentary;

    MagazineContributorsFragment$3(MagazineContributorsFragment fragment, Commentary commentary) {
        this.fragment = fragment;
        this.commentary = commentary;
    }

    // Hides the member right away; the removal is only sent once undo is no longer possible.
    @Override
    public final void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
        this.fragment.pendingRemoval = this.commentary;
        MagazineContributorsFragment.ContributorsAdapter adapter = this.fragment.adapter;
        // The member is taken out of both lists so that a later filter, which rebuilds from
        // allItems, does not bring the row back.
        adapter.visibleItems.remove(this.commentary);
        adapter.allItems.remove(this.commentary);
        this.fragment.adapter.notifyDataSetChanged();
        MagazineContributorsFragment.showUndoSnackbar(this.fragment);
    }
}
