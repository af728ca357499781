/*
 * Applies a loaded page on the main thread: appends the new items, drops the loading row and
 * stores the next page key.
 */
package flipboard.activities;

import flipboard.model.SectionListResult;

final class SuccessTask implements Runnable {
    final LoadCallback callback;
    final SectionListResult result;

    SuccessTask(LoadCallback loadCallback, SectionListResult sectionListResult) {
        callback = loadCallback;
        result = sectionListResult;
    }

    @Override
    public final void run() {

        if (result.getItems() != null) {
            // New items go in before the loading row is removed, and the single
            // notifyDataSetChanged after removal also shows them.
            callback.adapter.addItems(result.getItems());
            // Remove the loading indicator
            if (callback.adapter.loadingItem != null) {
                callback.adapter.items.remove(callback.adapter.loadingItem);
                callback.adapter.notifyDataSetChanged();
            }
        }
        // Future items will be loaded, or maybe we've reached the end of this list.
        callback.adapter.nextPageKey = result.pageKey;
    }
}
