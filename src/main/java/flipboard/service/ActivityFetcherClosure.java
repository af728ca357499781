/*
 * A string map in access order that holds at most 1000 entries and drops the least recently used
 * entry once the limit is passed. It also carries a commentary cache.
 */
package flipboard.service;

import java.util.LinkedHashMap;
import java.util.Map;

class ActivityFetcherClosure extends LinkedHashMap<String, String> {
    private static final int MAX_CURRENT_ACTIVITY_ENTRIES = 1000;
    private static final int INITIAL_ACTIVITY_CAPACITY = 100;
    final CommentaryCache commentaryCache;

    ActivityFetcherClosure(CommentaryCache commentaryCache) {
        super(INITIAL_ACTIVITY_CAPACITY, 1f, /* re-orders by recency */ true);
        this.commentaryCache = commentaryCache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        // Checked after each insert, so the map grows to 1001 entries and then evicts the eldest
        // one.
        return size() > MAX_CURRENT_ACTIVITY_ENTRIES;
    }
}
