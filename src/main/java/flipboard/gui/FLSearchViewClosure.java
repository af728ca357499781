/*
 * Handles a click by taking the footer off the result list and rerunning the current query as a
 * full search. The adapter's item count at that moment becomes both the search offset and the
 * scroll threshold.
 */
package flipboard.gui;

import android.view.View;

import flipboard.service.Flap;

final class FLSearchViewClosure implements View.OnClickListener {
    final FLSearchView searchView;

    FLSearchViewClosure(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View view) {
        this.searchView.resultList.removeFooterView(this.searchView.footerView);
        // The count is read before the search starts. With 20 rows already shown, new results are
        // requested from offset 20, and the list later scrolls to row 20.
        int count = this.searchView.searchAdapter.getCount();
        this.searchView.state = FLSearchView.State.SEARCHING;
        String searchText = this.searchView.searchManager.query;
        this.searchView.searchOffset = count;
        this.searchView.resultsShown = 0;
        this.searchView.searchManager.search(searchText, Flap.SearchType.FULL, this.searchView.searchListener, null, -1);
        this.searchView.scrollThreshold = count;
    }
}
