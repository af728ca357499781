package flipboard.widget;

import flipboard.model.FeedItem;

/**
 * What a widget shows for one item: the item, the item that shared it (if any), and the URLs of
 * the main image and of the sharer's avatar.
 */
class WidgetItemInfo {
    FeedItem item;
    FeedItem sharedItem;
    String imageUrl;
    String avatarUrl;
}
