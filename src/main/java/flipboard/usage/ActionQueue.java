/*
 * Static factories fill a UsageEvent with the fields for one kind of interaction and return it
 * without submitting it, so callers can add more data or submit it. Item and url events take an
 * optional section and copy its ids only when it is present. The magazine and search events read
 * from the current user and from the search result, and getAdCategory maps an ad to a category
 * string.
 */
package flipboard.usage;

import flipboard.model.Ad;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SearchResultItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds usage events for items, urls, magazines, search results and ads.
 */
public final class ActionQueue {

    /** Creates an item event with its section, referring magazines, ad and paywall data. */
    public static UsageEvent createItemEvent(UsageEvent.EventCategory eventCategory, UsageEvent.EventAction action, Section section, FeedItem item, String targetId) {
        // section may be null, which leaves out the section, partner and type fields and all ad
        // fields; item must not be null.
        UsageEvent event = UsageEvent.create(action, eventCategory);
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                    .set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId)
                    .set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
        }
        event.set(UsageEvent.CommonEventData.url, item.sourceURL)
                .set(UsageEvent.CommonEventData.item_id, item.id)
                .set(UsageEvent.CommonEventData.item_type, item.type)
                .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle())
                .set(UsageEvent.CommonEventData.item_partner_id, item.getPartnerID());

        // Collects the remote ids of every magazine a referring item was originally flipped into.
        // The set drops repeats, so two referrers pointing at m1 and one at m2 give "m1,m2" in
        // HashSet order.
        if (item.referredByItems != null) {
            Set<String> magazines = new HashSet<>();
            for (FeedItem referringItem : item.referredByItems) {
                if (referringItem.originalFlip != null && referringItem.originalFlip.sectionLinks != null) {
                    for (FeedSectionLink link : referringItem.originalFlip.sectionLinks) {
                        if (link.isMagazine()) {
                            magazines.add(link.remoteid);
                        }
                    }
                }
            }
            if (!magazines.isEmpty()) {
                event.set(UsageEvent.CommonEventData.magazine_list, Format.join(",", magazines));
            }
        }

        if (section != null) {
            // ad_id is set only for positive ids, while ad_type and referring_section_id are
            // copied from the section whatever their value.
            if (section.pageIndex > 0) {
                event.set(UsageEvent.CommonEventData.ad_id, section.pageIndex);
            }
            event.set(UsageEvent.CommonEventData.ad_type, section.subtitle);
            event.set(UsageEvent.CommonEventData.referring_section_id, section.headline);
        }

        event.set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage());

        // Paywall fields are added only for subscription content services and are read from
        // FlipboardManager.instance.currentUser, which is expected to be set here.
        if (Account.isSubscriptionService(item.contentService)) {
            User user = FlipboardManager.instance.currentUser;
            String paywallStatus = user.getEntitlementState(item.contentService);
            event.set(UsageEvent.CommonEventData.partner_paywall_status, paywallStatus);
            String accessLevel = user.getSubscriptionLevel(item.contentService);
            event.set(UsageEvent.CommonEventData.partner_paywall_access_level, accessLevel);
        }

        List<FLObject> source = item.getSource();
        event.set(UsageEvent.CommonEventData.source, source);

        event.set(UsageEvent.CommonEventData.target_id, targetId);
        return event;
    }

    /**
     * Creates an event for a url, with the section it was used in.
     */
    public static UsageEvent createUrlEvent(UsageEvent.EventCategory eventCategory, UsageEvent.EventAction action, Section section, String itemUrl, String targetId) {
        UsageEvent event = UsageEvent.create(action, eventCategory);
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId);
        }
        event.set(UsageEvent.CommonEventData.url, itemUrl);
        event.set(UsageEvent.CommonEventData.target_id, targetId);
        return event;
    }

    /**
     * Creates a tap_flip magazine event with the user's magazine count.
     */
    public static UsageEvent createMagazineEvent(String navFrom) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.tap_flip, UsageEvent.EventCategory.magazine);
        // Requires a current user, because its magazine list is counted at the time of the call.
        int magazineCount = FlipboardManager.instance.currentUser.getMagazines().size();
        event.set(UsageEvent.CommonEventData.number_items, magazineCount)
                .set(UsageEvent.CommonEventData.nav_from, navFrom);
        return event;
    }

    /**
     * loadCount is reported as top_result_selected, and nav_from is always main_search.
     */
    public static UsageEvent createSearchEvent(String query, SearchResultItem item, int loadCount) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search);
        event.set(UsageEvent.CommonEventData.search_term, query);
        event.set(UsageEvent.CommonEventData.section_id, item.remoteid);
        event.set("category", item.feedType);
        event.set("top_result_selected", loadCount);
        event.set(UsageEvent.CommonEventData.nav_from, "main_search");
        return event;
    }

    /**
     * Full-page ads take priority. A native ad with an item is classed by that item as a group, a
     * section or anything else, and every other ad keeps its own ad_type. For example, a native ad
     * whose item is a section gives promoted_magazine, while a native ad with no item keeps
     * ad_type.
     */
    public static String getAdCategory(Ad ad) {
        String category = ad.ad_type;
        if (ad.isFullPage()) {
            category = "full_page";
        } else if (ad.isNative() && ad.item != null) {
            if (ad.item.isGroup()) {
                category = "promoted_franchise";
            } else if (ad.item.isSection()) {
                category = "promoted_magazine";
            } else {
                category = "promoted_item";
            }
        }
        return category;
    }
}
