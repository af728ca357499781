/*
 * Filters the contributor list on every change of the search text.
 */
package flipboard.activities;

import android.support.v7.widget.SearchView;

final class MagazineContributorsFragment$1 implements SearchView.OnQueryTextListener {
    final MagazineContributorsFragment fragment;

    MagazineContributorsFragment$1(MagazineContributorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's own handling; filtering has already
        // happened on each keystroke.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // An empty query makes the filter return every item, so clearing the search restores the
        // whole list.
        this.fragment.adapter.getFilter().filter(query);
        return true;
    }
}
