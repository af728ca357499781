/*
 * An event for a section's item stream, carrying its message type, which getState and getType both
 * return, and the list or single item it concerns. Callers pass null for whichever does not apply,
 * and fresh can be changed.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.toolbox.rx.HasState;

import java.util.List;

public final class SectionItemEvent implements HasState<Section.SectionItemMessage> {

    public final Section.SectionItemMessage type;
    public final List<FeedItem> items;
    public final FeedItem item;
    public boolean fresh;

    @Override
    public final Section.SectionItemMessage getState() {
        return type;
    }

    public SectionItemEvent(Section.SectionItemMessage type, List<FeedItem> items, FeedItem item, boolean fresh) {
        this.type = type;
        this.items = items;
        this.item = item;
        this.fresh = fresh;
    }

    public final Section.SectionItemMessage getType() {
        return type;
    }
}
