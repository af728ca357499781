/*
 * Lets a holder, such as a detail view, expose the FeedItem it displays.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;

public interface ItemHolder {
    FeedItem getItem();
}
