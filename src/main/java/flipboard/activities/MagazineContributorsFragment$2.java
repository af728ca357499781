/*
 * Closes the search when its field loses focus: collapses the action view and empties the query.
 */
package flipboard.activities;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

final class MagazineContributorsFragment$2 implements View.OnFocusChangeListener {
    final MagazineContributorsFragment fragment;
    final MenuItem item;
    final SearchView searchView;

    MagazineContributorsFragment$2(MagazineContributorsFragment fragment, MenuItem item, SearchView searchView) {
        this.fragment = fragment;
        this.item = item;
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            MenuItemCompat.collapseActionView(this.item);
            // Passing false means the query is not submitted. Emptying the text also reaches
            // onQueryTextChange with an empty string, which shows all rows again.
            this.searchView.setQuery("", false);
        }
    }
}
