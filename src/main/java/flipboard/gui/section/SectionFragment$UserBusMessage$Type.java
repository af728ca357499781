package flipboard.gui.section;

/**
 * Kinds of user bus messages; getState reports which one a message carries.
 */
public enum SectionFragment$UserBusMessage$Type {
    ITEM_HIDDEN,
    SOURCE_MUTED
}
