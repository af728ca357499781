package flipboard.model;

/**
 * Group of a notification; type is one of the GROUP_TYPE constants.
 */
public class NotificationMessage$Group {
    public static final String GROUP_TYPE_FOLLOWED = "followedYou";
    public static final String GROUP_TYPE_SHARED   = "sharedWithYou";

    public String type;
    public NotificationMessage$Group$Actor actor;
}
