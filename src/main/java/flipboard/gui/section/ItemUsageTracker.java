/*
 * Logs display events for a batch of feed items shown on a section page. For each non-null item it
 * submits one display_item usage event with section, partner and item details, and it bumps the
 * page's displayed-item counter if one exists. For rate-me items it also logs a rate_app alert and
 * stores the raised shown count in preferences.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import rx.functions.Action1;

import java.util.List;

final class ItemUsageTracker implements Action1 {
    final SectionPageView page;

    ItemUsageTracker(SectionPageView page) {
        this.page = page;
    }

    @Override
    public final void call(Object obj) {
        List<FeedItem> list = (List) obj;
        for (FeedItem feedItem : list) {
            if (feedItem != null) {
                // The source id and service come from the primary item, or from its original when
                // getOriginal returns a different object. The other event fields come from the
                // feed item itself.
                FeedItem primaryItem = feedItem.getPrimaryItem();
                if (primaryItem.getOriginal() != primaryItem) {
                    primaryItem = primaryItem.getOriginal();
                }
                FLObject source = new FLObject();
                source.set("id", primaryItem.id);
                source.set("serviceId", primaryItem.service);
                UsageEvent.create(UsageEvent.EventAction.display_item, UsageEvent.EventCategory.section).set(UsageEvent.CommonEventData.section_id, page.section.tocSection.remoteid).set(UsageEvent.CommonEventData.partner_id, page.section.meta.partnerId).set(UsageEvent.CommonEventData.server_properties, feedItem.getAdditionalUsage()).set(UsageEvent.CommonEventData.item_type, feedItem.type).set(UsageEvent.CommonEventData.item_id, feedItem.id).set(UsageEvent.CommonEventData.url, feedItem.sourceURL).set(UsageEvent.CommonEventData.item_partner_id, feedItem.getPartnerID()).set(UsageEvent.CommonEventData.source, source).submit();
                // The counter is optional and is only incremented when the page has set one up.
                if (page.itemDisplayedCounter != null) {
                    page.itemDisplayedCounter.incrementAndGet();
                }
                if (feedItem.isRateMe()) {
                    // Reads the stored count, adds one, reports it and saves it. For example, a
                    // stored 2 is logged and saved as 3, and a missing key counts as 0, so the
                    // first showing logs 1.
                    int shownCount = FlipboardManager.instance.preferences.getInt("rate_me_shown_count", 0) + 1;
                    UsageEvent alertEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert);
                    alertEvent.set(UsageEvent.CommonEventData.type, "rate_app");
                    alertEvent.set(UsageEvent.CommonEventData.number_items, Integer.valueOf(shownCount));
                    alertEvent.submit();
                    FlipboardManager.instance.preferences.edit().putInt("rate_me_shown_count", shownCount).apply();
                }
            }
        }
    }
}
