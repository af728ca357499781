package flipboard.service;

import flipboard.model.SearchResultItem;

import java.util.HashSet;
import java.util.List;

/**
 * Listener for being notified when search results are ready.
 *
 */
public interface SearchResultsListener {
    /**
     * Receives the result items plus the set of service filters that apply to them.
     */
    public void onResults(List<SearchResultItem> searchResults, HashSet<String> serviceFilters);
}
