package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.toolbox.CommonUtils;

import java.util.List;

/**
 * Display hints for a SidebarGroup; type picks the layout, and the pagebox values are listed in
 * getPageboxHints.
 */
public class SidebarGroup$RenderHints extends JsonBean {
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
     * Pagebox types treated as education modules; each one is also a pagebox type in
     * getPageboxHints.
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
     * Compared by SidebarGroup.samePage to decide whether two groups share a page.
     */
    public int pageIndex;
    public boolean alwaysShowMore;
    public Image backgroundImage;
    public Image logoImage;
    public String titleColor;
    public String style;
}
