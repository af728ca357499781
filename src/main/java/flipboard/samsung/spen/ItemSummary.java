/*
 * Captures an item's title, creation time and an author label for display. The author comes from
 * the primary item, then from the item itself, then from its attribution source, and the first
 * non-null value wins.
 */
package flipboard.samsung.spen;

import flipboard.gui.section.CoverUtils;
import flipboard.model.FeedItem;

public final class ItemSummary {
    public String title;
    public String author;
    public long dateCreated;

    public ItemSummary(FeedItem feedItem) {
        title = CoverUtils.getItemTitle(feedItem);
        dateCreated = feedItem.dateCreated;
        // The primary item may be absent, so its author is only read when it exists.
        FeedItem curItem = feedItem.getPrimaryItem();
        if (curItem != null) {
            author = curItem.getAuthorDisplayName();
        }
        if (author == null) {
            author = feedItem.getAuthorDisplayName();
        }
        if (author == null) {
            author = CoverUtils.getAttributionSource(feedItem);
        }
    }
}
