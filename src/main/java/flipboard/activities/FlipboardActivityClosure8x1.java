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
    public final void onSearchItem(String str, SearchResultItem searchResultItem) {
        FlipboardActivity.activitiesLog.info("received: %s", searchResultItem);
    }

    @Override
    public final void onCategories(String str, List<SearchResultCategory> list) {
        FlipboardActivity.activitiesLog.info("search results size: %d", Integer.valueOf(list.size()));
    }

    @Override
    public final void onMoreResults(String str, List<SearchResultCategory> list, int i, long j) {
        FlipboardActivity.activitiesLog.info("search results size: %d", Integer.valueOf(list.size()));
    }

    @Override
    public final void onSearchDone(String str, long j) {
        FlipboardActivity.activitiesLog.warn("complete");
    }

    @Override
    public final void onSearchError(Throwable th, String str, long j) {
        FlipboardActivity.activitiesLog.warn("Unexpected exception: %E", th);
    }
}
