/*
 * Search field that starts a topic search whenever its trimmed text changes to a new non-empty
 * value, and reports results or failures to a SearchResultObserver. Clearing the text resets the
 * last query and asks the observer to refresh its topics. The callback passes results on only when
 * their query still equals the field's current trimmed text, so replies to earlier keystrokes are
 * dropped.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.Flap;
import flipboard.service.SearchCallback;
import flipboard.service.SearchRequest;
import flipboard.util.Log;

import java.util.List;

public class TopicSearchBar extends FLSearchEditText {
    public static final Log log = Log.get("flsearchview");
    private SearchRequest searchService;
    private SearchCallback searchCallback;

    SearchResultObserver resultListener;
    /**
     * Starts empty, so the first non-empty query always counts as new.
     */
    private String lastQuery = "";

    public TopicSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopicSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicSearchBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        searchService = new SearchRequest();

        searchCallback = new SearchCallback() {
            @Override
            public void onSearchDone(String query, long searchId) {

            }

            @Override
            public void onSearchItem(String query, SearchResultItem item) {

            }

            @Override
            public void onSearchError(Throwable t, String query, long searchId) {
                // A failed search is logged and reported to the observer as a cancel for that
                // searchId.
                log.w("search error: %s", t);
                if (resultListener != null) {
                    resultListener.onSearchCanceled(searchId);
                }
            }

            @Override
            public void onCategories(String query, List<SearchResultCategory> categories) {
            }

            @Override
            public void onMoreResults(String query, List<SearchResultCategory> categories, int count, long searchId) {
                if (resultListener != null && query.equals(TopicSearchBar.this.getText().toString().trim())) {
                    resultListener.onSearchResults(categories, searchId);
                }
            }
        };
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String query = getText().toString().trim();
        // Example: typing a trailing space after "cat" trims to the same "cat", so no second
        // search starts.
        if (query.length() > 0) {
            if (!lastQuery.equals(query)) {
                if (SearchRequest.isNonBlank(query)) {
                    searchService.search(query, Flap.SearchType.MORE, searchCallback, "topic", -1);
                }
                // Updated even when isNonBlank rejects the query, so the same text is not checked
                // again.
                lastQuery = query;
            }
        }
        else {
            lastQuery = "";
            if (resultListener != null) {
                resultListener.refreshTopics();
            }
        }
    }

    public void setSearchResultObserver(SearchResultObserver resultListener) {
        this.resultListener = resultListener;
    }
}
