/*
 * Receives a section's feed callbacks during a load and applies them to the Section.
 * onItemSelected starts a load: it copies section metadata from the item and seeds pendingItems,
 * starting from the existing items when more is requested. onItemChanged appends each content
 * item, hands sidebars to the section, and emits NEW_ITEM events. onItem with no action completes
 * the load by swapping pendingItems into the section, saving it and reporting END_UPDATE with a
 * summary. Of the listener's own fields, onItemSelected resets only pendingItems,
 * awaitingFirstItem and moreRequested, so counters and flags accumulate if a listener is reused.
 */
package flipboard.service;

import flipboard.io.SectionItemCache;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.toolbox.CommonUtils;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

final class SectionUpdateListener implements FeedItemCallback {
    /**
     * True during a refresh until pickItem accepts an item.
     */
    private boolean awaitingFirstItem;
    private boolean hasChanges;
    private int fullCount;
    /**
     * Counts items delivered with emptySet; once any has arrived, no first item is picked for the
     * rest of the listener's life.
     */
    private int abbreviatedCount;
    private boolean relogin;
    private boolean moreRequested;
    /**
     * Built during a load and replaces section.items when the load ends; null until the first
     * onItemSelected.
     */
    private List<FeedItem> pendingItems;

    final Section section;

    SectionUpdateListener(Section section) {
        this.section = section;
    }

    @Override
    public void onItemSelected(FeedItem current, boolean more) {
        moreRequested = more;
        Section.log.info("begin meta: %s", current);
        // Remote ids are taken from the item unless the section already has an unread id and the
        // item has none; a changed remote id clears the cached items.
        if (section.tocSection.unreadRemoteid == null || current.section.unreadRemoteid != null) {
            if (!section.tocSection.remoteid.equals(current.section.remoteid)) {
                SectionItemCache.clearItems(section);
            }
            section.tocSection.remoteid = current.section.remoteid;
            section.tocSection.unreadRemoteid = current.section.unreadRemoteid;
        } else {
            Log.main.debug("Ignoring null unreadRemoteid because we already have one: %s", this);
        }
        section.tocSection._private = current.section._private;
        section.tocSection.service = current.section.service;
        if (current.section.title != null) {
            section.tocSection.title = current.section.title;
        }
        if (current.section.image != null) {
            section.tocSection.setImage(current.section.getImage());
        }
        if (current.service != null) {
            Section.setService(section, current.service);
        }
        if (current.section.userid != null) {
            section.tocSection.userid = current.section.userid;
        }
        if (current.section.magazineTarget != null) {
            section.tocSection.magazineTarget = current.section.magazineTarget;
        }
        if (current.section.magazineVisibility != null) {
            section.meta.magazineVisibility = current.section.magazineVisibility;
        }
        if (current.section.userid != null) {
            section.tocSection.userid = current.section.userid;
        }

        if (current.section.authorDisplayName != null) {
            section.tocSection.authorDisplayName = current.section.authorDisplayName;
        }

        if (current.section.authorUsername != null) {
            section.tocSection.authorUsername = current.section.authorUsername;
        }
        if (current.section.title != null) {
            section.tocSection.sectionTitle = current.section.title;
        }
        if (current.section.description != null) {
            section.tocSection.description = current.section.description;
        }
        section.meta.shouldWaitForSidebar = current.section.shouldWaitForSidebar;


        List<FeedItem> tmp = section.items;
        // A load-more appends to a copy of the current items, while a refresh starts empty with
        // room for 30.
        pendingItems = (more && tmp != null) ? new ArrayList<FeedItem>(tmp) : new ArrayList<FeedItem>(30);
        if (!more) {
            section.singleItem = false;
        }
        // Only a refresh picks a first item; a load-more keeps the current pick.
        awaitingFirstItem = !more;

        // The section is marked modified only when the partner, checkout URL or campaign field
        // actually differs.
        if (!CommonUtils.equal(section.meta.partnerId, (current.section.partnerId)) ||
                !CommonUtils.equal(section.meta.ecommerceCheckoutURL, (current.section.ecommerceCheckoutURL)) ||
                !CommonUtils.equal(section.meta.campaignTarget, (current.section.campaignTarget))) {
            Section.Meta meta = section.meta;
            meta.partnerId = current.section.partnerId;
            meta.ecommerceCheckoutURL = current.section.ecommerceCheckoutURL;
            meta.campaignTarget = current.section.campaignTarget;
            section.setModified();
        }
        Section.log.debug("section %s: starting: more=%s, size = %d", section.getTitle(), more, pendingItems.size());
    }

    @Override
    public void onItemChanged(FeedItem current, boolean emptySet) {
        // Sidebar items are passed to the section together with this listener, and are neither
        // counted nor added to pendingItems.
        if (current.isSidebar()) {
            section.handleSidebar(current, this);
        } else {
            if (emptySet) {
                abbreviatedCount++;
            } else {
                fullCount++;
            }
            hasChanges = true;
            // Items reach section.items only when the load ends; until then, the NEW_ITEM event is
            // the only place they appear.
            pendingItems.add(current);
            section.touch(true);

            if (awaitingFirstItem && (abbreviatedCount == 0)) {
                // A true result from pickItem ends the search for a first item.
                awaitingFirstItem = !section.pickItem(current, null);
            }

            section.itemMessages.emit(new SectionItemEvent(Section.SectionItemMessage.NEW_ITEM, null, current, true));
        }
    }

    @Override
    public void onItem(FeedItem item) {
        // Items with an action are control signals: relogin drops pending and current items and
        // tells observers to relogin, while refresh only pauses the section. Neither one swaps in
        // the pending items.
        if (item.action != null) {
            if (item.action.equals("relogin")) {
                relogin = true;
                if (pendingItems != null) {
                    pendingItems.clear();
                }
                section.clearItems();
                section.notifyObservers(Section.Message.RELOGIN, item.service);
                Section.setTocPickRequested(section);
            } else if (item.action.equals("refresh")) {
                section.paused = true;
            }
        } else {
            Section.Meta meta = section.meta;
            if (item.noItemsText != null) {
                meta.noItemsText = item.noItemsText;
                section.setModified();
            }
            Section.log.debug("section %s: completed, %d abbrev, %d full", section.getTitle(), abbreviatedCount, fullCount);
            // The current items go to addPendingItems before pendingItems replaces them.
            section.addPendingItems(section.items);
            section.setItems(pendingItems);
            if (item.strategy != null) {
                section.info = item.strategy;
            }
            Section.log.info("END UPDATE: %s", item);
            if (item.neverLoadMore) {
                section.singleItem = true;
            }
            section.save();

            // after a refresh of cover stories, load more items as well
            if (!moreRequested && section.isCoverStories() && section.hasItems()) {
                // Posted with a 100 ms delay, so the extra load starts after this callback
                // returns.
                FlipboardManager.instance.postToHandlerDelayed(100, new Runnable() {
                    @Override
                    public void run() {
                        section.loadPageWithKey(false, null, null);
                    }
                });
            }

            section.itemMessages.emit(new SectionItemEvent(Section.SectionItemMessage.REFRESH_ENDED, section.items, null, true));
        }

        // This also applies to control items: END_UPDATE is withheld while the section waits for
        // its sidebar, and endPending records that it was withheld.
        if (!section.sidebarComplete && section.meta.shouldWaitForSidebar) {
            // Swallow end update until sidebar is loaded
            section.endPending = true;
        } else {
            section.notifyObservers(Section.Message.END_UPDATE, getSummary());
        }
    }

    /**
     * changes is true once any item has arrived, e.g. a single abbreviated item; refresh is true
     * unless this load was a load-more.
     */
    public FLObject getSummary() {
        FLObject summary = new FLObject();
        summary.put("changes", hasChanges || fullCount > 0);
        summary.put("refresh", !moreRequested);
        summary.put("EOF", section.isFromItem());
        summary.put("relogin", relogin);
        summary.put("strategy", section.info);
        return summary;
    }

    /**
     * An error still sends END_UPDATE, without waiting for the sidebar, so observers see the load
     * end.
     */
    @Override
    public void onError(Exception e) {
        Section.log.warn("exception in section %s: %E", section.tocSection.remoteid, e);
        section.notifyObservers(Section.Message.EXCEPTION, e);
        section.notifyObservers(Section.Message.END_UPDATE, getSummary());
    }
}
