package flipboard.service;

/**
 * Events posted on the user's message bus and sent to listeners.
 */
public enum User$Message {
    SECTION_ADDED,
    SECTION_REMOVED,
    SECTIONS_CHANGED,
    SYNC_STARTED,
    SYNC_FAILED,
    SYNC_SUCCEEDED,
    ACCOUNT_ADDED,
    ACCOUNT_REMOVED,
    MAGAZINES_CHANGED,
    MUTED_AUTHORS_CHANGED,
    UNREAD_NOTIFICATIONS_UPDATED,
    FOLLOWING_CHANGED,
    META_MODIFIED;
}
