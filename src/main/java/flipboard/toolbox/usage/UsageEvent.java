/*
 * Builds usage events and sends them to the shared UsageManager. create takes an event from a
 * shared recycle bin, or builds a new one, and fills in its action, category and product type.
 * Callers attach data with set and send the event with submit. Events go back into the bin through
 * recycle, and onRemoveFromBin, the reuse hook, clears event_data and reloads Properties. These
 * paths read the static sharedUsageManager, so it must be assigned first. The nested enums and
 * string constants supply values for the action, category and data fields.
 */
package flipboard.toolbox.usage;

import android.support.v4.util.ArrayMap;

import flipboard.toolbox.RecycleBin;
import flipboard.toolbox.Recyclable;

import java.util.List;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A usage event.
 *
 * @see flipboard.toolbox.usage.UsageManager
 */
public class UsageEvent implements Recyclable {
    public UsageEvent.EventAction event_action;
    public UsageEvent.EventCategory event_category;
    public UsageEvent.ProductType prod_type;
    /**
     * Snapshot of the device and session. A new event gets a fresh Properties, and a pooled one
     * has init run again on it in onRemoveFromBin.
     */
    public Properties properties;
    /**
     * Free-form data filled through set, keyed by strings; CommonEventData keys become their
     * constant names.
     */
    public ArrayMap<String, Object> event_data;

    /**
     * Static and shared by every event. create, submit and onRemoveFromBin all dereference it, so
     * it must be assigned before the first event is made or a NullPointerException follows.
     */
    public static UsageManager sharedUsageManager;
    /**
     * Pool of spare events keyed by class; this class stores and takes events only under
     * UsageEvent.class.
     */
    private static final RecycleBin<Class> recycleBin = new RecycleBin<>(1, 15);

    /**
     * Same as calling create(action, category, sharedUsageManager.getProductType()).
     */
    public static UsageEvent create(UsageEvent.EventAction event_action, UsageEvent.EventCategory event_category) {
        return create(event_action, event_category, sharedUsageManager.getProductType());
    }

    public static UsageEvent create(UsageEvent.EventAction event_action, UsageEvent.EventCategory event_category, UsageEvent.ProductType prod_type) {
        // Returns null when nothing is pooled under UsageEvent.class, which sends control to the
        // branch that builds a new object.
        UsageEvent usageEvent = recycleBin.remove(UsageEvent.class, UsageEvent.class);
        if (usageEvent == null) {
            // didn't find one in the recycle bin, so create a new one
            usageEvent = new UsageEvent();
            // Only a new event gets its Properties and map here. A pooled one relies on
            // onRemoveFromBin to have cleared event_data and refreshed its properties.
            usageEvent.properties = new Properties(sharedUsageManager);
            usageEvent.event_data = new ArrayMap<>();
        }
        // Set on both the new and the pooled path, so a reused event never keeps the action,
        // category or product type from its earlier use.
        usageEvent.event_action = event_action;
        usageEvent.event_category = event_category;
        usageEvent.prod_type = prod_type;
        return usageEvent;
    }

    /**
     * Private, so instances come only from create, which is what routes them through the recycle
     * bin.
     */
    @Deprecated
    private UsageEvent() {
    }

    /**
     * Navigation-source strings. For example, set(CommonEventData.nav_from, NAV_FROM_TOC) stores
     * "toc" under the key "nav_from".
     */
    public static final String NAV_FROM_FLIPBOARD_DATA_LIB = "flipboard_data_lib";
    public static final String NAV_FROM_TOC = "toc";
    public static final String NAV_FROM_LAYOUT = "layout";
    public static final String NAV_FROM_INVITE = "invite";
    public static final String NAV_FROM_SETTINGS = "settings";
    public static final String NAV_FROM_PAGEBOX = "pagebox";
    public static final String NAV_FROM_DEFAULT_TOC = "default_toc";
    public static final String NAV_FROM_FLIP_FEED = "flip_feed";
    public static final String NAV_FROM_FAST_SECTION_SWITCHER = "fast_section_switcher";
    public static final String NAV_FROM_DETAIL_BUTTON = "detail_button";
    public static final String NAV_FROM_DETAIL = "detail";
    public static final String NAV_FROM_BRIEFING = "briefing";
    public static final String NAV_FROM_LAYOUT_BUTTON = "layout_button";
    public static final String NAV_FROM_LAYOUT_LONG_CLICK = "layout_long_click";
    public static final String NAV_FROM_LAYOUT_ITEM = "layout_item";
    public static final String NAV_FROM_SEARCH = "search";
    public static final String NAV_FROM_NOTIFICATION_LIST = "notification_list";
    public static final String NAV_FROM_PUSH_NOTIFICATION = "push_notification";
    public static final String NAV_FROM_REMINDER_NOTIFICATION = "reminder_notification";
    public static final String NAV_FROM_STARTUP = "startup";
    public static final String NAV_FROM_BACKGROUND = "background";
    public static final String NAV_FROM_HOME_FEED_TUNER = "tuner";
    public static final String NAV_FROM_FIND_FRIENDS_TWITTER = "find_friends_twitter";
    public static final String NAV_FROM_FIND_FRIENDS_FACEBOOK = "find_friends_facebook";
    public static final String NAV_FROM_FIND_FRIENDS_GOOGLEPLUS = "find_friends_googleplus";
    public static final String NAV_FROM_FIND_FRIENDS_WEIBO = "find_friends_weibo";
    public static final String NAV_FROM_FIND_FRIENDS_FLIPBOARD = "find_friends_flipboard";
    public static final String NAV_FROM_FIND_FRIENDS_CONTACTS = "find_friends_contacts";
    public static final String NAV_FROM_FIND_FRIENDS = "find_friends";
    public static final String NAV_FROM_COVER_PAGE = "cover_page";
    public static final String NAV_FROM_APP_LINK = "app_link";
    public static final String NAV_FROM_BRIEFING_DEFAULT = "briefing_default";
    public static final String NAV_FROM_SSTREAM = "sstream";
    public static final String NAV_FROM_SSTREAM_DEFAULT = "sstream_default";
    public static final String NAV_FROM_ABOUT = "about";
    public static final String NAV_FROM_CONTENT_GUIDE = "content_guide";
    public static final String NAV_FROM_CONTENT_GUIDE_BRICK = "content_guide_brick";
    public static final String NAV_FROM_CONVERSATION = "conversation";
    /**
     * Has the same value, "email", as SOURCE_EMAIL, so code comparing strings cannot tell the two
     * apart.
     */
    public static final String NAV_FROM_EMAIL = "email";
    public static final String NAV_FROM_EXTERNAL_LINK = "external_link";
    public static final String NAV_FROM_FACEBOOK_APP = "facebook_app";
    public static final String NAV_FROM_FIRST_LAUNCH = "first_launch";
    public static final String NAV_FROM_FIRST_TIME_STARTUP = "first_time_startup";
    public static final String NAV_FROM_FLIP_COMPOSE = "flip_compose";
    public static final String NAV_FROM_FOLLOWERS_LIST = "followers_list";
    public static final String NAV_FROM_GROUP_EDU = "group_edu";
    public static final String NAV_FROM_HELP = "help";
    public static final String NAV_FROM_MAGAZINE_CONTRIBUTORS = "magazine_contributors";
    public static final String NAV_FROM_MAGAZINE_COVER = "magazine_cover";
    public static final String NAV_FROM_MAGAZINE_CREATE = "magazine_create";
    public static final String NAV_FROM_MAGAZINE_MENU = "magazine_menu";
    public static final String NAV_FROM_MAIN_SEARCH = "main_search";
    public static final String NAV_FROM_NOTIFICATION = "notification";
    public static final String NAV_FROM_OTHER_APP = "other_app";
    public static final String NAV_FROM_PARTNER_END_CARD = "partner_end_card";
    public static final String NAV_FROM_PROFILE = "profile";
    public static final String NAV_FROM_SAMSUNG_MY_MAGAZINE = "samsung_my_magazine";
    public static final String NAV_FROM_SELF_FOLLOWERS_LIST = "self_followers_list";
    public static final String NAV_FROM_SIMPLE_CONTENT_GUIDE = "simple_content_guide";
    public static final String NAV_FROM_SOCIAL_CARD = "social_card";
    public static final String NAV_FROM_SOCIAL_CARD_VIEW = "social_card_view";
    public static final String NAV_FROM_SOCIAL_LOGIN = "social_login";
    public static final String NAV_FROM_SYSTEM_SETTINGS = "system_settings";
    public static final String NAV_FROM_TAB = "tab";
    public static final String NAV_FROM_TOC_ALL = "toc_all";
    public static final String NAV_FROM_TOC_PEOPLE = "toc_people";
    public static final String NAV_FROM_TOC_TOPICS = "toc_topics";
    public static final String NAV_FROM_TOPIC_PICKER = "topic_picker";
    public static final String NAV_FROM_TOPIC_TAG = "topic_tag";
    public static final String NAV_FROM_WIDGET = "widget";
    public static final String SOURCE_EMAIL = "email";
    /**
     * Written in camelCase, unlike the other constants here, so it never equals
     * NAV_FROM_PUSH_NOTIFICATION's "push_notification".
     */
    public static final String SOURCE_NOTIFICATION = "pushNotification";
    public static final String SOURCE_SINGLE_ITEM_BACK = "single_item_back";

    /**
     * Returns this so calls can chain, as in event.set("a", 1).set("b", null).submit(). A null key
     * is ignored, and a null value removes the key, so set("url", null) deletes any earlier url
     * entry.
     */
    public UsageEvent set(String key, Object value) {
        if (key != null) {
            if (value == null) {
                event_data.remove(key);
            } else {
                event_data.put(key, value);
            }
        }
        return this;
    }

    /**
     * Keys by the constant's name, because CommonEventData does not override toString;
     * CommonEventData.item_id is stored under "item_id". A null key throws NullPointerException
     * here instead of being ignored.
     */
    public UsageEvent set(UsageEvent.CommonEventData key, Object value) {
        return set(key.toString(), value);
    }

    /**
     * Passes this event to sharedUsageManager.submit; nothing here resets the event or puts it
     * back in the pool.
     */
    public void submit() {
        sharedUsageManager.submit(this);
    }

    /**
     * Does nothing, so a pooled event keeps its old data until it is taken out again.
     */
    @Override
    public void onAddToBin(RecycleBin bin) {
    }

    /**
     * Resets the event for reuse. It clears event_data, or creates it if absent, and runs
     * Properties.init again, which refreshes the time, session, locale and network values. The os,
     * device and variant fields set by the Properties constructor stay as they were.
     */
    @Override
    public void onRemoveFromBin(RecycleBin bin) {
        if (event_data != null) {
            event_data.clear();
        } else {
            event_data = new ArrayMap<>();
        }
        if (properties != null) {
            properties.init(sharedUsageManager);
        } else {
            properties = new Properties(sharedUsageManager);
        }
    }

    /**
     * Pools each event in list order under UsageEvent.class, and an empty list adds nothing.
     * Because create can hand the same objects out again, a caller that keeps using them would see
     * them change.
     */
    public static void recycle(List<UsageEvent> events) {
        for(int i=0;i<events.size();i++){
            recycleBin.add(UsageEvent.class, events.get(i));
        }
    }

    /**
     * Has no elements and SOURCE retention, so the compiler drops it and it cannot be seen at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContributorInviteFrom {
    }

    /**
     * Same shape as ContributorInviteFrom: no elements and source retention only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TopicPickerNavFrom {
    }

    /**
     * Annotation class for follow method.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FollowFrom {
    }

    /**
     * Annotation class for social action navigation source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SocialActionNavFrom {
    }

    /**
     * A single constant whose name() is "email".
     */
    public enum InviteTarget {
        email
    }

    /**
     * Annotation class for signup action.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppSignupNavFrom {
    }

    /**
     * create(action, category) takes this value from sharedUsageManager.getProductType(); the
     * three-argument create lets a caller choose one directly.
     */
    public enum ProductType {
        android,
        briefing,
        notification
    }

    public enum EventDataMethod {
        without_caption,
        with_caption
    }

    /**
     * Annotation class for deep link source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeepLinkSource {
    }

    public enum MethodEventData {
        new_user,
        existing_user,
        gift
    }

    /**
     * Possible event actions.
     */
    public enum EventAction {
        /**
         * Stored in event_action by create. Some names here, such as system_notification and
         * push_message, also appear in EventCategory, but the two are separate types and never
         * compare equal.
         */
        display_item,
        enter,
        viewed,
        exit,
        activated,
        flip_response_dialog,
        flip_response_also_flipped_tap,
        like,
        unlike,
        show_default_mag_opts,
        flip_to_default_mag,
        subscribe,
        unsubscribe,
        show_user_profile,
        social_card_view,
        flip,
        tap_flip,
        tap_share,
        create,
        add_to_cart,
        view_cart,
        schedule_notification,
        click_notification,
        share,
        comment,
        system_notification,
        trigger_notification,
        receive,
        navigate,
        follow,
        unfollow,
        hint,
        hint_dismiss,
        hint_tap,
        pagebox_tap,
        show_find_friends,
        connect_find_friends,
        follow_all_find_friends,
        pagebox_display,
        exit_signup,
        enter_signup,
        exit_signin,
        enter_signin,
        push_message,
        open_flipboard,
        click,
        long_click,
        save_image,
        read_later,
        invite_contributor,
        tap_invite_contributor,
        compose,
        mute,
        receive_contributor_invite,
        accept_contributor_invite,
        display_page,
        tap,
        crash_report,
        unwanted,
        timing,
        login,
        display,
        open_helpshift_chat,
        preload_article_data,
        use_preloaded_data,
        share_image_data,
        tap_create,
        flap_timer,
        open_tuner,
        show_more,
        show_less,
        install_attribution,
        playback,
        view
    }

    /**
     * Possible event categories.
     */
    public enum EventCategory {
        /**
         * Stored in event_category by create; both create overloads take one.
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
        missing_magazine_in_edit_magazine,
        bell
    }

    /**
     * Annotation class for social card.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SocialCardNavFrom {
    }

    /**
     * Annotation class for navigation to search.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchNavFrom {
    }

    /**
     * Annotation class for navigation enter action.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppEnterNavFrom {
    }

    /**
     * Common event data names.
     */
    public enum CommonEventData {
        /**
         * Key names for the enum overload of set; renaming a constant changes the string key
         * written into event_data.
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
        /**
         * Like every key, lat and lon accept any non-null Object; set does no type or range check.
         */
        lat,
        lon,
        gift_picker
    }

    /**
     * Annotation class for navigation to a section.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SectionNavFrom {
    }

    public enum SourceData {
        id,
        service_id,
        original_id,
        original_service_id
    }

    /**
     * Annotation class for navigation to a detail item.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetailItemNavFrom {
    }

    public enum EventDataType {
        first_flip,
        also_flipped,
        public_mag,
        private_mag
    }
}
