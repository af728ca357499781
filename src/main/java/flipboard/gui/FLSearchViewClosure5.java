/*
 * Forwards each search-service callback to the search view as a posted input, passing this
 * callback first and then the callback's values. A single item becomes SEARCH_ONE_RESULT. Category
 * lists from both the first and later batches become SEARCH_RESULTS. Completion and failure both
 * become SEARCH_COMPLETE, and failure adds the Throwable as an extra argument.
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.SearchCallback;

import java.util.List;

final class FLSearchViewClosure5 implements SearchCallback {
    final FLSearchView searchView;

    FLSearchViewClosure5(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onSearchItem(String term, SearchResultItem searchResultItem) {
        this.searchView.postInput(FLSearchView.Input.SEARCH_ONE_RESULT, this, term, searchResultItem);
    }

    @Override
    public final void onCategories(String searchTerm, List<SearchResultCategory> results) {
        this.searchView.postInput(FLSearchView.Input.SEARCH_RESULTS, this, searchTerm, results);
    }

    @Override
    public final void onMoreResults(String term, List<SearchResultCategory> categories, int count, long queryTime) {
        // Unlike onCategories, this appends the count, so the argument array has one more element;
        // queryTime is not forwarded.
        this.searchView.postInput(FLSearchView.Input.SEARCH_RESULTS, this, term, categories, Integer.valueOf(count));
    }

    @Override
    public final void onSearchDone(String term, long queryTime) {
        // The log shows the manager's current query, not the term passed to this callback.
        FLSearchView.log.info("search complete: %s", this.searchView.searchManager.query);
        this.searchView.postInput(FLSearchView.Input.SEARCH_COMPLETE, this, term, Long.valueOf(queryTime));
    }

    @Override
    public final void onSearchError(Throwable e, String term, long queryTime) {
        FLSearchView.log.warning("search error: %s", e);
        // Same input as onSearchDone with the error appended, giving four arguments instead of
        // three.
        this.searchView.postInput(FLSearchView.Input.SEARCH_COMPLETE, this, term, Long.valueOf(queryTime), e);
    }
}
