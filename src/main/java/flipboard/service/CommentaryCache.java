/*
 * Answers a batch of commentary requests from a local JSON cache without a network call. Each
 * requested id becomes one result item, in request order. A cached entry is parsed back from its
 * JSON. An uncached one is a bare placeholder holding only its id. The combined result goes to the
 * callback before the method returns.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.CommentaryResult;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommentaryCache {
    static final Log LOG = Log.get("activity");
    final ConcurrentHashMap<String, String> commentaries = new ConcurrentHashMap<>();
    /**
     * Maps item id to item JSON, filled by CommentaryCacheCallback; the synchronized wrapper
     * serializes reads and writes from different callers.
     */
    final Map<String, String> activityCache = Collections.synchronizedMap(new ActivityFetcherClosure(this));

    final void loadCommentaries(List<String> list, ResponseCallback mainCallback) {
        // A null or empty list returns without calling the callback at all.
        if ((list != null) && (list.size() != 0)) {
            List<CommentaryResult.Item> commentaryResultItemList = new ArrayList<>();
            int cached = 0;
            for (String itemId : list) {
                String json = activityCache.get(itemId);
                if (json != null) {
                    CommentaryResult.Item fromJson = JsonUtils.fromJson(json, CommentaryResult.Item.class);
                    // Cached items get ttl 60 and placeholders ttl 10; for three ids with one
                    // cached, the log reads "found 1 cached entries of 3".
                    fromJson.ttl = 60L;
                    commentaryResultItemList.add(fromJson);
                    cached++;
                } else {
                    CommentaryResult.Item result = CommentaryResult.Item.make();
                    result.id = itemId;
                    result.ttl = 10L;
                    commentaryResultItemList.add(result);
                }
            }
            if (cached > 0) {
                LOG.info("found %,d cached entries of %,d", Integer.valueOf(cached), Integer.valueOf(list.size()));
            }
            CommentaryResult result = new CommentaryResult();
            result.items = commentaryResultItemList;
            mainCallback.notifySuccess(result);
        }
    }
}
