/*
 * Relays the results of a local search, the result items and the set of enabled section strings,
 * to the search view as a LOCAL_SEARCH_COMPLETE input with this listener as the first argument.
 */
package flipboard.gui;

import flipboard.model.SearchResultItem;
import flipboard.service.SearchResultsListener;

import java.util.HashSet;
import java.util.List;

final class FLSearchViewClosure6 implements SearchResultsListener {
    final FLSearchView searchView;

    FLSearchViewClosure6(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onResults(List<SearchResultItem> results, HashSet<String> enabledSections) {
        this.searchView.postInput(FLSearchView.Input.LOCAL_SEARCH_COMPLETE, this, results, enabledSections);
    }
}
