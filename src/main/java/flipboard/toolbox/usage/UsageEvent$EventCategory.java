package flipboard.toolbox.usage;

/**
 * Possible event categories.
 */
public enum UsageEvent$EventCategory {
    /**
     * Constant names are the category values carried in each event.
     */
    section,
    firstlaunch,
    app,
    alert,
    magazine,
    item,
    system_notification,
    general,
    push_message,
    search,
    social,
    widget,
    email,
    partner,
    performance,
    toc,
    missing_magazine_in_edit_magazine
}
