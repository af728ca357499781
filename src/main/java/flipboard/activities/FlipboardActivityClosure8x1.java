/*
 * Search callback that only logs: each result item, the size of the first result batch and of
 * later batches, completion, and errors. It keeps a reference to its enclosing FlipboardActivity$8
 * but never reads it, and it shows nothing to the user.
 */
package flipboard.activities;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.SearchCallback;

import java.util.List;

final class FlipboardActivityClosure8x1 implements SearchCallback {
    final FlipboardActivity$8 parent;

    FlipboardActivityClosure8x1(FlipboardActivity$8 parent) {
        this.parent = parent;
    }

    @Override
    public final void onSearchItem(String query, SearchResultItem searchResultItem) {
        FlipboardActivity.activitiesLog.info("received: %s", searchResultItem);
    }

    @Override
    public final void onCategories(String query, List<SearchResultCategory> categories) {
        // categories must not be null, or size() throws.
        FlipboardActivity.activitiesLog.info("search results size: %d", Integer.valueOf(categories.size()));
    }

    @Override
    public final void onMoreResults(String query, List<SearchResultCategory> newCategories, int position, long startTime) {
        FlipboardActivity.activitiesLog.info("search results size: %d", Integer.valueOf(newCategories.size()));
    }

    @Override
    public final void onSearchDone(String query, long startTime) {
        // Completion is logged at warn level, the same level used for errors.
        FlipboardActivity.activitiesLog.warn("complete");
    }

    @Override
    public final void onSearchError(Throwable ex, String query, long startTime) {
        FlipboardActivity.activitiesLog.warn("Unexpected exception: %E", ex);
    }
}
