package flipboard.service;

import java.util.List;

/**
 * A search request for the Flipboard rest API.
 *
 */
public final class SearchRequest {
    public List<SearchSuggestion> results;
    public String query;
    public Flap.SearchType searchType;
    /** The user's own things that a query is matched against before the server answers. */
    public List<LocalSearchItem> localItems;

    /**
     * True only for strings with at least one non-whitespace character; null counts as blank.
     */
    public static boolean isNonBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Query and type are stored before the request so results can be matched to them.
     */
    public final void search(String query, Flap.SearchType searchType, SearchCallback callback, String filter, int maxResults) {
        this.query = query;
        this.searchType = searchType;

        FlipboardManager.instance.getFlap().search(FlipboardManager.instance.currentUser, query, searchType, callback, filter, maxResults);
    }
}
