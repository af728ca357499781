/*
 * Runs a section search whose form depends on searchType and streams the results to a
 * SearchCallback. MEDIUM2 and MORE parse the whole body as one SearchResultStream and deliver its
 * category list in a single call. MEDIUM and any other type read the body as a sequence of
 * SearchResultItem and deliver each usable item as it is parsed. Success paths that reach the end
 * call onSearchDone, and failures go to onSearchError with the query and startTime. No start
 * method is defined here, so query, searchType, seeMoreId, position, startTime and callback must
 * be set before the task runs.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.CloseableIterator;
import flipboard.json.JsonUtils;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.SearchResultStream;
import flipboard.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Runs a section search against Flap.
 */
public final class FlapSearchTask extends FlapRequest {
    final Flap flap;
    String query;
    SearchCallback callback;
    int position;
    long startTime;
    Flap.SearchType searchType;
    String seeMoreId;

    FlapSearchTask(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    @Override
    protected final void perform() {
        final String url;
        boolean stream = false;
        // MEDIUM adds categories=medium but stays item by item. MEDIUM2 adds categories=medium2
        // with nostream=true, and MORE adds the same plus see_more=seeMoreId. Any other type sends
        // just the query.
        if (searchType == Flap.SearchType.MEDIUM) {
            url = flap.createUrl("/v1/social/sectionSearch", user, "q", query, "categories", "medium");
        } else if (searchType == Flap.SearchType.MEDIUM2) {
            stream = true;
            url = flap.createUrl("/v1/social/sectionSearch", user, "q", query, "categories", "medium2", "nostream", "true");
        } else if (searchType == Flap.SearchType.MORE) {
            stream = true;
            url = flap.createUrl("/v1/social/sectionSearch", user, "q", query, "categories", "medium2", "nostream", "true", "see_more", seeMoreId);
        } else {
            stream = false;
            url = flap.createUrl("/v1/social/sectionSearch", user, "q", query);
        }
        Flap.log.debug("Flap search: url=%s", url);
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).
                    header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());

            if (response.code() != 200) {
                response.body().close();
                // A bad status is wrapped in an IOException so every error reaches the callback
                // through the same onSearchError.
                callback.onSearchError(new IOException("Unexpected response from flap: " + response.message()), query, startTime);
                return;
            }

            if (stream) {
                // parse response
                SearchResultStream resultStream = JsonUtils.fromJson(NetworkManager.instance.getResponseStream(response), SearchResultStream.class);
                // A null parse result is reported as an error before its stream field is read.
                if (resultStream == null) {
                    callback.onSearchError(new IOException("Error parsing response"), query, startTime);
                    return;
                }
                List<SearchResultCategory> searchResult = resultStream.stream;
                // The stream branch is entered only for MEDIUM2 and MORE. MORE passes position and
                // startTime through to onMoreResults.
                if (searchType == Flap.SearchType.MEDIUM2) {
                    Flap.log.info("search category results size: "+searchResult.size());
                    callback.onCategories(query, searchResult);
                } else if(searchType == Flap.SearchType.MORE) {
                    callback.onMoreResults(query, searchResult, position, startTime);
                }
            } else {
                // parse response
                CloseableIterator<SearchResultItem> items = JsonUtils.iterate(NetworkManager.instance.getResponseStream(response), SearchResultItem.class);
                try {
                    while (items.hasNext()) {
                        SearchResultItem item = items.next();
                        // Null items and items without a category are skipped silently, with no
                        // error raised.
                        if (item == null || item.category == null) {
                            continue;
                        }
                        // An exception thrown by the callback is logged and the loop goes on, so
                        // one bad item does not stop the rest.
                        try {
                            callback.onSearchItem(query, item);
                        } catch (Throwable ex) {
                            Log.main.warn("error in flap notify: %3E", ex);
                        }
                    }
                } catch (RuntimeException e) {
                    // A runtime failure while iterating is rethrown as an IOException, so it ends
                    // in onSearchError instead of escaping perform.
                    throw new IOException(e);
                } finally {
                    // The iterator is closed on every exit from the loop, including the rethrow
                    // above.
                    items.close();
                }
            }

            // onSearchDone is skipped on every early return and on every error path.
            callback.onSearchDone(query, startTime);
        } catch (IOException e) {
            callback.onSearchError(e, query, startTime);
        } finally {
            // The callback is cleared after each run.
            callback = null;
        }
    }
}
