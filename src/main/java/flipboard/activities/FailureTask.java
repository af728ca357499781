/*
 * Undoes a failed page request on the main thread: removes the loading row and restores the
 * requested key, so the next scroll to the end retries it.
 */
package flipboard.activities;

final class FailureTask implements Runnable {
    final LoadCallback callback;

    FailureTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback.adapter.loadingItem != null) {
            callback.adapter.items.remove(callback.adapter.loadingItem);
            callback.adapter.notifyDataSetChanged();
        }
        //We failed, so the items were not loaded.  Replace the nextPageKey with the failed pageKey.
        callback.adapter.nextPageKey = callback.pageKey;
    }
}
