package flipboard.toolbox.usage;

/**
 * Common event data names.
 */
public enum UsageEvent$CommonEventData {
    /**
     * Constant names are used as data keys through set, so renaming one changes the key recorded.
     */
    ad_type,
    ad_id,
    referring_section_id,
    section_id,
    item_id,
    item_type,
    duration,
    magazine_list,
    magazine_id,
    magazine_type,
    magazine_name,
    magazine_category,
    magazine_settings,
    item_sponsored_campaign,
    partner_id,
    item_partner_id,
    partner_paywall_status,
    partner_paywall_access_level,
    target_id,
    url,
    source,
    type,
    stream_id,
    display_style,
    item_density_override,
    method,
    page_num,
    number_items,
    tap_count,
    flip_count,
    time_spent,
    layout_time_spent,
    success,
    nav_from,
    server_properties,
    view_count,
    num_items,
    search_term,
    app_list,
    lat,
    lon,
    gift_picker
}
