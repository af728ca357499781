/*
 * Immutable row model for the notifications list: the type code picks how the adapter draws and
 * handles the row, with a feed item for feed rows and text for header rows.
 */
package flipboard.gui.notifications;

import flipboard.model.FeedItem;

public final class NotificationListItem {
    public final int type;
    public final FeedItem item;
    public final String text;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FEED_ITEM = 0;
    public static final int TYPE_LOAD_MORE = 2;
    public static final int TYPE_SHARED_WITH_YOU = 3;

    public static NotificationListItem createHeader(String header) {
        return new NotificationListItem(TYPE_HEADER, null, header);
    }

    NotificationListItem(int type, FeedItem item, String text) {
        this.type = type;
        this.item = item;
        this.text = text;
    }
}
