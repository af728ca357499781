/*
 * Supplies extra crash-report text when a page item produced no view: the item's toString plus a
 * newline, or "item is null".
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.HockeyCrashListener;

final class NullItemInfo extends HockeyCrashListener {
    NullItemInfo(FeedItem feedItem) {
        this.item = feedItem;
    }

    final FeedItem item;

    @Override
    public final String getAdditionalInfo() {
        return new StringBuilder().append(this.item == null ? "item is null" : this.item.toString()).append("\n").toString();
    }
}
