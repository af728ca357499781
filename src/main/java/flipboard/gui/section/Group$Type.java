package flipboard.gui.section;

/**
 * Kinds of group a section view can hold; only the names are defined here.
 */
public enum Group$Type {
    REGULAR,
    SECTION_COVER,
    GIFT_COVER,
    LOADING,
    PROFILE_COVER,
    APP_COVER,
    REFRESH,
    AD;
}
