/*
 * Callbacks of a search: its results by category, a search that failed, and an emptied query
 * (the long is the time the search started).
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;

import java.util.List;

public interface SearchResultObserver {
    void refreshTopics();
    void onSearchResults(final List<SearchResultCategory> categories, final long searchStartTimestamp);
    void onSearchCanceled(final long searchStartTimestamp);

}
