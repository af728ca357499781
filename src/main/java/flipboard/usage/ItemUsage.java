/*
 * Keeps a static record of the last viewed magazine item, shared by all callers.
 */
package flipboard.usage;

import flipboard.model.FeedItem;

/**
 * Holds the view time and id of the last viewed item that came from a magazine.
 */
public final class ItemUsage {
    public static long viewTime;
    public static String itemId;

    /**
     * Records the view time and id of an item from a magazine; otherwise resets the view time.
     */
    public static void recordItemView(FeedItem item) {
        // A null item, or one without a magazine source, zeroes viewTime but keeps the previous
        // itemId.
        if (item == null || item.sourceMagazineURL == null) {
            viewTime = 0;
        } else {
            viewTime = System.currentTimeMillis();
            itemId = item.id;
        }
    }
}
