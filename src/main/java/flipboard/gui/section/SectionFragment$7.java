/*
 * Reacts to user bus messages for this section. A hidden item is flagged with the message's
 * reason. For a muted source, every grouped item the current user now mutes for this section is
 * flagged, and muted ungrouped items are removed from the list outright. Other message types are
 * ignored.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Iterator;

import rx.functions.Action1;

final class SectionFragment$7 implements Action1<Object> {
    final SectionFragment fragment;

    SectionFragment$7(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void call(Object obj) {
        // The cast assumes only UserBusMessage objects arrive here; any other type throws
        // ClassCastException.
        SectionFragment.UserBusMessage message = (SectionFragment.UserBusMessage) obj;
        if (message.type == SectionFragment.UserBusMessage.Type.ITEM_HIDDEN) {
            this.fragment.flagItem(((ItemHiddenMessage) message).item, message.reason);
        } else if (message.type == SectionFragment.UserBusMessage.Type.SOURCE_MUTED) {
            for (Group group : this.fragment.groups) {
                // A group may have a null item list, which is skipped.
                if (group.items != null) {
                    for (FeedItem feedItem : group.items) {
                        if (this.fragment.flipboardManager.currentUser.isItemMuted(feedItem, this.fragment.section.tocSection.remoteid)) {
                            this.fragment.flagItem(feedItem, ((SourceMutedMessage) message).reason);
                        }
                    }
                }
            }
            // An explicit iterator is used so items can be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<FeedItem> iterator = this.fragment.ungroupedItems.iterator();
            while (iterator.hasNext()) {
                if (this.fragment.flipboardManager.currentUser.isItemMuted(iterator.next(), this.fragment.section.tocSection.remoteid)) {
                    iterator.remove();
                }
            }
        }
    }
}
