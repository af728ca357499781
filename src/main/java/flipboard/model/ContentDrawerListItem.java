package flipboard.model;

import java.util.List;

public interface ContentDrawerListItem {
    public static final int ITEM_TYPE_ACCOUNT  = 2;
    public static final int ITEM_TYPE_COLLAPSED = 9;
    public static final int ITEM_TYPE_CONFIG_FOLDER = 3;
    public static final int ITEM_TYPE_CONFIG_SECTION = 4;
    public static final int ITEM_TYPE_CONFIG_SERVICE = 5;
    public static final int ITEM_TYPE_CONFIG_SERVICES = 6;
    public static final int ITEM_TYPE_GUIDESWITCH = 10;
    public static final int ITEM_TYPE_HEADER  = 1;
    public static final int ITEM_TYPE_ITEM = 8;
    public static final int ITEM_TYPE_LOAD_MORE = 11;
    public static final int ITEM_TYPE_SEARCH_RESULT = 7;
    public static final int ITEM_TYPE_SEARCH_RESULT_HEADER = 12;

    /**
     * How to display this drawer item, one of the ITEM_TYPE_* values.
     */
    public int getItemType();
    public String getName();

    /**
     * Can this ContentDrawerListItem be edited in the sidebar configuration?
     */
    public boolean canEdit();

    public boolean isDisabled();

    public boolean isFolder();
    public boolean isInvisible();

    public boolean isVerified();
    public String getTitle();
    public void setTitle(String title);
    public String getDescription();
    public String getIcon();
    public String getTitleSuffix();
    public int getUnreadCount();
    public List<ContentDrawerListItem> getChildren();

    public boolean hideImageURL();

    /**
     * Set invisibility of a ContentDrawerListItem.
     * @param invisible
     */
    public void setIsInvisible(boolean invisible);

    /**
     * Gets the service for the item.
     */
    public String getService();
}
