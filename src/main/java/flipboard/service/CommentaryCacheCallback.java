/*
 * Wraps a response callback so that a successful commentary result is written into the shared
 * cache before being passed on. On either outcome it first schedules a delayed cleanup of the
 * requested ids.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.CommentaryResult;

import java.util.List;

final class CommentaryCacheCallback implements ResponseCallback {
    final CommentaryCache cache;
    /**
     * The ids whose entries the cleanup later removes from the cache's commentaries map.
     */
    final List ids;
    final ResponseCallback callback;

    CommentaryCacheCallback(CommentaryCache cache, List ids, ResponseCallback callback) {
        this.cache = cache;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public final void notifySuccess(Object obj) {
        CommentaryResult activityResult = (CommentaryResult) obj;
        scheduleCleanup();
        // A null result or null item list skips caching but is still forwarded to the wrapped
        // callback.
        if (activityResult != null && activityResult.items != null) {
            for (CommentaryResult.Item item : activityResult.items) {
                String json = JsonUtils.toJson(item);
                cache.activityCache.put(item.id, json);
            }
        }
        callback.notifySuccess(activityResult);
    }

    @Override
    public final void notifyFailure(String s) {
        scheduleCleanup();
        callback.notifyFailure(s);
    }

    // Forgets the requested ids one second later.
    private void scheduleCleanup() {
        FlipboardManager.instance.postToHandlerDelayed(1000, new CommentaryCacheCleanup(this));
    }
}
