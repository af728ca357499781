/*
 * Bus message of type ITEM_HIDDEN that carries the hidden feed item. The int goes to the
 * UserBusMessage constructor.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

public final class ItemHiddenMessage extends SectionFragment.UserBusMessage {
    public final FeedItem item;

    public ItemHiddenMessage(FeedItem feedItem, int i) {
        super(i);
        this.type = SectionFragment.UserBusMessage.Type.ITEM_HIDDEN;
        this.item = feedItem;
    }
}
