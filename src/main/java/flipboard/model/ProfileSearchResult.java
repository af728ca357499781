/*
 * Holds the list of search result items returned by a profile search.
 */
package flipboard.model;

import java.util.List;

public class ProfileSearchResult {
    public List<SearchResultItem> searchResultItems;
}
