/*
 * Handles item clicks on the recent and trending list. Tapping a non-header entry copies its text
 * into the search field and hides the soft keyboard; header rows do nothing.
 */
package flipboard.gui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import flipboard.model.RecentTrendingSearchItem;

final class FLSearchViewClosure10 implements AdapterView.OnItemClickListener {
    final FLSearchView searchView;

    FLSearchViewClosure10(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes recentTrendingItems directly, so that list must be in the
        // same order as the list view's rows.
        RecentTrendingSearchItem item = (RecentTrendingSearchItem) this.searchView.recentTrendingItems.get(position);
        if (!item.isHeaderTitle) {
            // The text is set first and then the keyboard is hidden with flag 2,
            // InputMethodManager.HIDE_NOT_ALWAYS.
            this.searchView.searchEditText.setText(item.itemText);
            ((InputMethodManager) this.searchView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.searchView.searchEditText.getWindowToken(), 2);
        }
    }
}
