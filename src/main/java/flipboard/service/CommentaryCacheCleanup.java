/*
 * Runs from the handler after the one-second delay set by CommentaryCacheCallback and removes
 * every requested id from the cache's commentaries map.
 */
package flipboard.service;

import java.util.List;

final class CommentaryCacheCleanup implements Runnable {
    final CommentaryCacheCallback wrapper;

    CommentaryCacheCleanup(CommentaryCacheCallback wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void run() {
        for (String id : (List<String>) wrapper.ids) {
            wrapper.cache.commentaries.remove(id);
        }
    }
}
