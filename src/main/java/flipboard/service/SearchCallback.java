package flipboard.service;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;

import java.util.List;

/**
 * Receives the results of a FlapSearchTask. Every method gets the query back so the caller can
 * match the results to its request. startTime is passed through unchanged.
 */
public interface SearchCallback {
    /**
     * Called with the list of categories of a category search.
     */
    void onCategories(String query, List<SearchResultCategory> categories);

    /**
     * Called with the results of a "see more" search.
     */
    void onMoreResults(String query, List<SearchResultCategory> newCategories, int position, long startTime);

    /**
     * Called with each item as soon as it arrives.
     */
    void onSearchItem(String query, SearchResultItem item);

    /**
     * Called on completion.
     */
    void onSearchDone(String query, long startTime);

    /**
     * Called on error.
     */
    void onSearchError(Throwable ex, String query, long startTime);
}
