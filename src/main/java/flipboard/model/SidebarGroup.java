/*
 * Holds a sidebar or pagebox group of feed items together with metrics, usage type and render
 * hints. getPageboxHints picks the first hint whose type names a pagebox layout. samePage compares
 * two groups by the page index of those hints. Items start as an empty list and are added to or
 * cleared in place.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.ArrayList;
import java.util.List;
import flipboard.toolbox.CommonUtils;

public class SidebarGroup extends JsonBean {
    public String service;
    public String groupId;
    public String title;
    public String description;
    /**
     * Starts as an empty list with room for ten, so adding items works before any JSON sets this
     * field.
     */
    public List<FeedItem> items = new ArrayList<FeedItem>(10);
    public List<Metric> metrics;
    public String usageType;
    public String type;
    public boolean showInline;
    public List<SidebarGroup.RenderHints> renderHints;
    public String impressionValue;

    public void clearItems() {
        // Empties the existing list in place, so any list reference already handed out by getItems
        // also becomes empty.
        items.clear();
    }

    /**
     * Scans the hints in order and returns the first non-null hint whose type matches one of the
     * twelve pagebox constants; SIDEBAR and unknown types are skipped, and with no match the
     * result is null.
     */
    public SidebarGroup.RenderHints getPageboxHints() {
        if (renderHints != null) {
            for (SidebarGroup.RenderHints renderHint : renderHints) {
                // The type is checked for null first because a switch on a null String throws
                // NullPointerException.
                if (renderHint != null && renderHint.type != null) {
                    switch (renderHint.type) {
                        case SidebarGroup.RenderHints.PAGEBOX_GRID:
                        case SidebarGroup.RenderHints.PAGEBOX_LIST:
                        case SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_PEOPLE:
                        case SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_TOPICS:
                        case SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS:
                        case SidebarGroup.RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES:
                        case SidebarGroup.RenderHints.PAGEBOX_EXPANDABLE:
                        case SidebarGroup.RenderHints.PAGEBOX_CAROUSEL:
                        case SidebarGroup.RenderHints.PAGEBOX_CREATE_ACCOUNT:
                        case SidebarGroup.RenderHints.PAGEBOX_ADD_SERVICE:
                        case SidebarGroup.RenderHints.PAGEBOX_FIND_FRIENDS:
                        case SidebarGroup.RenderHints.PAGEBOX_COMPLETE_PROFILE:
                            return renderHint;
                    }
                }
            }
        }
        return null;
    }

    public static String getPageboxNavFrom(String service) {
        // Plain concatenation, so service "x" gives "pagebox_x", and a null service gives
        // "pagebox_null".
        return "pagebox_" + service;
    }

    public boolean hasItems() {
        // A null list and an empty list both count as having no items.
        return items != null && !items.isEmpty();
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public void addItems(List<FeedItem> items) {
        // Appends to the current list; a null argument makes addAll throw.
        this.items.addAll(items);
    }

    public void setImpressionValue(String impressionValue) {
        this.impressionValue = impressionValue;
    }

    /**
     * Both groups with pagebox hints are compared by pageIndex, and both without hints count as
     * the same page. One with and one without gives false, as does a null argument; for example,
     * hints with pageIndex 2 and 2 give true.
     */
    public boolean samePage(SidebarGroup that) {
        if (that != null) {
            SidebarGroup.RenderHints thisHint = getPageboxHints();
            SidebarGroup.RenderHints thatHint = that.getPageboxHints();
            if (thisHint != null && thatHint != null) {
                // Recomputes both hints instead of reusing thisHint and thatHint, and gets the
                // same values because the scan has no side effects.
                return getPageboxHints().pageIndex == that.getPageboxHints().pageIndex;
            }
            if (thisHint == thatHint) {
                return true;
            }
        }
        return false;
    }

    public static class RenderHints extends JsonBean {
        public static final String SIDEBAR = "sidebar";
        public static final String PAGEBOX_GRID = "pageboxGrid";
        public static final String PAGEBOX_LIST = "pageboxList";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_PEOPLE = "pageboxSuggestedFollows";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_TOPICS = "recommendedTopics";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS = "recommendedMagmakers";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES = "recommendedMagazines";
        public static final String PAGEBOX_EXPANDABLE = "pageboxExpandable";
        public static final String PAGEBOX_CAROUSEL = "pageboxCarousel";
        public static final String PAGEBOX_CREATE_ACCOUNT = "pageboxCreateAccount";
        public static final String PAGEBOX_ADD_SERVICE = "pageboxAddService";
        public static final String PAGEBOX_FIND_FRIENDS = "pageboxFindFriends";
        public static final String PAGEBOX_COMPLETE_PROFILE = "pageboxCompleteProfile";

        /**
         * The subset of pagebox types for adding a service, creating an account, finding friends
         * and completing the profile.
         */
        public static final List<String> EDU_MODULES = CommonUtils.listOf(new String[]{
                PAGEBOX_ADD_SERVICE, PAGEBOX_CREATE_ACCOUNT, PAGEBOX_FIND_FRIENDS, PAGEBOX_COMPLETE_PROFILE});

        public String type;
        public boolean showImages;
        public String backgroundColor;
        public String textColor;
        public String dividerColor;
        public String highlightedColor;
        /**
         * The value samePage compares to decide whether two groups share a page.
         */
        public int pageIndex;
        public boolean alwaysShowMore;
        public Image backgroundImage;
        public Image logoImage;
        public String titleColor;
        public String style;
    }
}
