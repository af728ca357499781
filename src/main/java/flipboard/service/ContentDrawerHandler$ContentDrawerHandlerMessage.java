package flipboard.service;

/**
 * Messages sent from ContentDrawerHandler to its observers.
 */
public enum ContentDrawerHandler$ContentDrawerHandlerMessage {
    TOPLEVEL_INVALIDATED,
    FAIL_FETCH_SECTIONS,
    SECTIONS_INVALIDATED,
    SECTIONS_RESET,
    FLIPBOARD_ACCOUNT_UPDATED,
    FLIPBOARD_ACCOUNT_LOGGED_IN;
}
