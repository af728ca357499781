package flipboard.model;

import flipboard.json.JsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of feed items shown as a sidebar or pagebox, with render hints from the server.
 */
public class SidebarGroup extends JsonBean {
    public String service;
    public String groupId;
    public String title;
    public String description;
    /**
     * Starts non-null so addItems and clearItems never hit a null list, unless the field is
     * replaced during deserialization.
     */
    public List<FeedItem> items = new ArrayList<FeedItem>(10);
    public List<Metric> metrics;
    public String usageType;
    public String type;
    public boolean showInline;
    public List<SidebarGroup$RenderHints> renderHints;
    public String impressionValue;

    public void clearItems() {
        items.clear();
    }

    /**
     * Returns the first hint whose type is one of the pagebox types, or null. Types such as
     * "sidebar" are skipped.
     */
    public SidebarGroup$RenderHints getPageboxHints() {
        if (renderHints != null) {
            for (SidebarGroup$RenderHints renderHint : renderHints) {
                if (renderHint.type != null) {
                    switch (renderHint.type) {
                        case SidebarGroup$RenderHints.PAGEBOX_GRID:
                        case SidebarGroup$RenderHints.PAGEBOX_LIST:
                        case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_PEOPLE:
                        case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_TOPICS:
                        case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS:
                        case SidebarGroup$RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES:
                        case SidebarGroup$RenderHints.PAGEBOX_EXPANDABLE:
                        case SidebarGroup$RenderHints.PAGEBOX_CAROUSEL:
                        case SidebarGroup$RenderHints.PAGEBOX_CREATE_ACCOUNT:
                        case SidebarGroup$RenderHints.PAGEBOX_ADD_SERVICE:
                        case SidebarGroup$RenderHints.PAGEBOX_FIND_FRIENDS:
                        case SidebarGroup$RenderHints.PAGEBOX_COMPLETE_PROFILE:
                            return renderHint;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For example, service "twitter" gives "pagebox_twitter".
     */
    public static String getPageboxNavFrom(String service) {
        return "pagebox_" + service;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * Appends rather than replaces; a null argument throws.
     */
    public void addItems(List<FeedItem> items) {
        this.items.addAll(items);
    }

    public void setImpressionValue(String impressionValue) {
        this.impressionValue = impressionValue;
    }

    /**
     * Two groups that both have pagebox hints match on pageIndex. Two groups with no pagebox hint
     * also match. A null argument, or only one side having a hint, gives false.
     */
    public boolean samePage(SidebarGroup that) {
        if (that != null) {
            SidebarGroup$RenderHints thisHint = getPageboxHints();
            SidebarGroup$RenderHints thatHint = that.getPageboxHints();
            if (thisHint != null && thatHint != null) {
                return getPageboxHints().pageIndex == that.getPageboxHints().pageIndex;
            }
            if (thisHint == thatHint) {
                return true;
            }
        }
        return false;
    }
}
