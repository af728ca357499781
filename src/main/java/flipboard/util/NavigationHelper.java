/*
 * Builds the Android intents that move the user between the app's screens, and either starts them
 * or returns them to the caller. Many screens go through GenericFragmentActivity.createIntent with
 * a title, a screen constant and the navFrom tag. Home, search and start-page routes branch on
 * whether FlipboardApplication reports a phone. Section routes read and add to the current user's
 * sections held by FlipboardManager.instance, and magazine and likes routes end in those section
 * routes. Several routes come as a pair, where one method returns the Intent and the other starts
 * it.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;

import flipboard.activities.ActivityResultListener;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.CreateAccountActivity;
import flipboard.activities.CreateMagazineActivity;
import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.ServiceListActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Holds only static methods and keeps no state of its own; routes that need shared state read it
 * from FlipboardApplication.instance or FlipboardManager.instance.
 */
public final class NavigationHelper {

    public static void openFindPeople(Context context, String currentUserId, String navFrom) {
        // The title is resolved from a string resource on the given context, and the current
        // user's id is passed on as extra_user_id.
        Intent intent = GenericFragmentActivity.createIntent(context, context.getString(R.string.find_people_to_follow_button), 5, navFrom);
        intent.putExtra("extra_user_id", currentUserId);
        context.startActivity(intent);
    }

    public static void openSocialCard(Context context, String itemId, String navFrom, boolean showKeyboard) {
        // No title is passed, and whether the keyboard opens at once is carried as show_keyboard.
        Intent intent = GenericFragmentActivity.createIntent(context, null, 14, navFrom);
        intent.putExtra("item_id", itemId);
        intent.putExtra("show_keyboard", showKeyboard);
        context.startActivity(intent);
    }

    public static void openSection(final FlipboardActivity activity, final Section section, final String navFrom) {
        final String sectionId = section.tocSection.remoteid;
        // The section is registered as temporary only when the current user has none with this
        // remote id, so a section the user already has is never added again. This happens before
        // the intent is built.
        if (FlipboardManager.instance.currentUser.findSection(sectionId) == null) {
            FlipboardManager.instance.currentUser.addTempSection(section);
        }
        // The section builds its own intent, and this method only starts it from the activity.
        Intent intent = section.createIntent(activity, navFrom);
        activity.startActivity(intent);

    }

    /**
     * Does the same registration step as openSection, but hands the intent back so the caller can
     * add flags or start it later. It also accepts any Context rather than a FlipboardActivity.
     */
    public static Intent sectionIntent(Context context, final Section section, final String navFrom) {
        final String sectionId = section.tocSection.remoteid;
        if (FlipboardManager.instance.currentUser.findSection(sectionId) == null) {
            FlipboardManager.instance.currentUser.addTempSection(section);
        }
        return section.createIntent(context, navFrom);
    }

    public static void openSectionById(final FlipboardActivity activity, String sectionId, String sectionTitle, String service, final String imageURL, final String navFrom) {
        // Reuses the user's existing Section for this id when there is one; the title, service and
        // image matter only when a new Section has to be built.
        Section section = FlipboardManager.instance.currentUser.findSection(sectionId);

        if (section == null) {
            section = new Section(sectionId, sectionTitle, service, imageURL, false);
        }
        // openSection then checks the user's sections again and registers the section if it is
        // missing.
        openSection(activity, section, navFrom);
    }

    public static void openLikes(FlipboardActivity activity, String userId, String navFrom) {
        // The user's own likes use the authenticated path, while anyone else's likes append that
        // user's id. For example, user 42 viewed by someone else gives flipboard/curator/likes/42.
        String likesId = FlipboardManager.instance.currentUser.userId.equals(userId) ?
                "auth/flipboard/curator/likes" :
                "flipboard/curator/likes/" + userId;
        // No service or image is passed, so a newly built likes section has only its id and the
        // fixed title Likes.
        openSectionById(activity, likesId, "Likes", null, null, navFrom);
    }

    public static void openFollowers(Context context, String userId, String userFullName, int followerCount, String navFrom) {
        // The header title is derived from the list type and the follower count.
        final String title = flipboard.gui.section.UserListFragment.getListTitle(Flap.FollowListType.FOLLOWERS, followerCount);
        Intent intent = GenericFragmentActivity.createIntent(context, title, 4, navFrom);
        // The list type is sent as the enum constant name, FOLLOWERS, rather than as the enum
        // itself.
        intent.putExtra("listType", Flap.FollowListType.FOLLOWERS.name());
        intent.putExtra("uid", userId);
        intent.putExtra("userFullName", userFullName);
        context.startActivity(intent);
    }


    public static void openSectionInfo(Context context, Section section, String navFrom) {
        // The screen is titled with the section's own title and keyed by its remote id. The
        // overload below, which takes a bare id, uses a different screen constant and passes no
        // title.
        Intent intent = GenericFragmentActivity.createIntent(context, section.getTitle(), 10, navFrom);
        intent.putExtra("extra_section_id", section.tocSection.remoteid);
        context.startActivity(intent);
    }

    public static void openMagazine(FlipboardActivity activity, Magazine magazine, String navFrom) {
        // A dummy magazine skips the section lookup and goes to a generic screen that carries only
        // its title and navFrom.
        if (magazine.isDummyMagazine) {
            Intent intent = GenericFragmentActivity.createIntent(activity, magazine.title, 12, navFrom);
            activity.startActivity(intent);
        } else {
            // Other magazines open as sections keyed by their remote id; the magazine's title,
            // service and image are used only if a new Section must be built.
            openSectionById(activity, magazine.remoteid, magazine.title, magazine.service, magazine.imageURL, navFrom);
        }
    }

    public static void openCreateMagazine(FlipboardActivity activity, String navFrom, boolean inEducationFlow) {
        // Passing requestCode -1 selects the plain startActivity branch below, so no result
        // listener is needed.
        openCreateMagazine(activity, navFrom, inEducationFlow, null, null, -1, null);
    }

    public static void openCreateMagazine(FlipboardActivity activity, String navFrom, boolean inEducationFlow, String imageJson, String imageUrl, int requestCode, ActivityResultListener listener) {
        // The tap is logged with its navFrom before the screen starts, so it is counted whatever
        // the user does next.
        UsageEvent eventCreate = UsageEvent.create(UsageEvent.EventAction.tap_create, UsageEvent.EventCategory.magazine);
        eventCreate.set(UsageEvent.CommonEventData.nav_from, navFrom);
        eventCreate.submit();

        Intent intent = new Intent(activity, CreateMagazineActivity.class);
        intent.putExtra("navFrom", navFrom);
        // Image extras are set only when given, so the create screen sees them as absent rather
        // than as null values.
        if (imageJson != null)
            intent.putExtra("extra_image_json", imageJson);
        if (imageUrl != null)
            intent.putExtra("extra_image_url", imageUrl);
        intent.putExtra("in_education_flow", inEducationFlow);
        // A negative code starts the screen without waiting for a result. Zero or more, for
        // example 7, goes through startActivityForResultWithCallback, and listener then receives
        // the result for that code.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResultWithCallback(intent, requestCode, listener);
        }
    }

    public static void openSectionInfo(Context context, String sectionId, String navFrom) {
        Intent intent = GenericFragmentActivity.createIntent(context, null, 16, navFrom);
        intent.putExtra("extra_section_id", sectionId);
        context.startActivity(intent);
    }

    public static void openHome(Activity activity) {
        // Phones return to MainActivity on tab 4. Tablets return to the TOC at page 1 and then
        // open the content drawer's favorites category.
        if (FlipboardApplication.instance.isPhone()) {
            final Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainActivity, so back does not
            // return to the screens left behind.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_start_tab", 4);
            activity.startActivity(intent);
        } else {
            final Intent tocIntent = new Intent(activity, TOCActivity.class);
            tocIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tocIntent.putExtra("extra_start_page_index", 1);
            activity.startActivity(tocIntent);
            // This call comes after the TOC has been started, so the drawer request follows it.
            ContentDrawerTabletActivity.openToCategory(activity, "content_drawer_category_favorites");
        }
    }

    public static void openHomeTab(Activity activity, int tocSubTabIndex) {
        if (FlipboardApplication.instance.isPhone()) {
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_start_tab", 1);
            // A value of -1 means no sub-tab. The extra is left out on phones, while tablets pass
            // the -1 unchanged to the drawer.
            if (tocSubTabIndex != -1) {
                intent.putExtra("extra_toc_subtab", tocSubTabIndex);
            }
            activity.startActivity(intent);

        } else {
            final Intent tocIntent = new Intent(activity, TOCActivity.class);
            tocIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tocIntent.putExtra("extra_start_page_index", 1);
            activity.startActivity(tocIntent);
            ContentDrawerTabletActivity.startWithCategoryAndSubtab(activity, "content_drawer_category_toc", tocSubTabIndex);
        }
    }

    /** Phones clear back to MainActivity on the tab; tablets, which have no tabs, to TOCActivity. */
    public static void openMainTab(Activity activity, int tab) {
        final Intent intent;
        if (FlipboardApplication.instance.isPhone()) {
            intent = new Intent(activity, MainActivity.class);
            intent.putExtra("key_start_tab", tab);
        } else {
            intent = new Intent(activity, TOCActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void openStartPage(Context context, String navFrom) {
        // Delegates to startPageIntent so the choice of start page is made in one place.
        context.startActivity(startPageIntent(context, navFrom));
    }

    public static Intent startPageIntent(Context context, String navFrom) {
        // In the alternate start flow, the start page is the user's first section, their cover
        // stories. Otherwise it is MainActivity on tab 0, cleared to the top.
        if (FlipboardApplication.instance.alternateStartFlow) {
            // This branch returns the cover stories section's own intent, and no CLEAR_TOP flag is
            // added here.
            return FlipboardManager.instance.currentUser.coverStories.createIntent(context, navFrom);
        } else {
            final Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("key_start_tab", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
    }

    public static void openSearch(Activity activity, String filterText) {
        // Only null means no search; an empty string still counts as a request and is passed on.
        boolean searchRequested = filterText != null;
        if (FlipboardApplication.instance.isPhone()) {
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_start_tab", 2);
            if (searchRequested) {
                intent.putExtra("key_search_text", filterText);
            }
            activity.startActivity(intent);
        } else {
            final Intent intent = new Intent(activity, SearchTabletActivity.class);
            intent.putExtra("search_requested", searchRequested);
            if (searchRequested) {
                intent.putExtra("search_term", filterText);
            }
            final FlipboardManager flipboardManager = FlipboardManager.instance;
            // This is true only when the foreground activity is exactly TOCActivity. A subclass,
            // or a null current activity, counts as not visible.
            final boolean isTabletActivityVisible = flipboardManager.currentActivity != null && flipboardManager.currentActivity.getClass().equals(TOCActivity.class);
            if (isTabletActivityVisible) {
                activity.startActivity(intent);
            } else {
                final Intent tocIntent = new Intent(activity, TOCActivity.class);
                // Otherwise the TOC is placed under the search screen in a freshly built back
                // stack, so pressing back from search lands on the TOC.
                TaskStackBuilder.create(activity).addNextIntent(tocIntent).addNextIntent(intent).startActivities();
            }
        }
    }

    public static void openServiceList(Context context, ConfigService service, String key, String title) {
        Intent intent = new Intent(context, ServiceListActivity.class);
        // The service's id becomes the account id extra, and key and title are passed as given.
        intent.putExtra("key_account_id", service.id);
        intent.putExtra("key_pagekey", key);
        intent.putExtra("key_title", title);
        context.startActivity(intent);
    }

    public static void openSettings(Context context, int targetSection, String dialogName) {
        Intent intent = settingsIntent(context, targetSection, dialogName);
        // Inside SettingsActivity the same extras are broadcast instead, so no second
        // SettingsActivity is started on top of the open one.
        if (context instanceof SettingsActivity) {
            context.sendBroadcast(intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static Intent settingsIntent(Context context, int targetSection, String dialogName) {
        Intent intent;
        // The context type decides the kind of intent: an action-only intent for a broadcast from
        // within settings, or an explicit one for SettingsActivity otherwise. openSettings makes
        // the same check to decide how to send it.
        if (context instanceof SettingsActivity) {
            intent = new Intent("fl_settings_change");
        } else {
            intent = new Intent(context, SettingsActivity.class);
        }
        intent.putExtra("pref_section_key", targetSection);
        if (dialogName != null) {
            // Only when a dialog is named, setFlags replaces any existing flags with NEW_TASK, and
            // both kinds of intent get it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pref_dialog", dialogName);
        }
        return intent;
    }

    public static Intent createAccountIntent(Context context, boolean inFirstLaunch, String invite, String navFrom) {
        Intent intent = new Intent(context, CreateAccountActivity.class);
        // Each extra is added only when set, so false and null reach CreateAccountActivity as
        // absent extras.
        if (inFirstLaunch) {
            intent.putExtra("in_first_launch", true);
        }
        if (invite != null) {
            intent.putExtra("extra_invite", invite);
        }
        if (navFrom != null) {
            intent.putExtra("extra_nav_from", navFrom);
        }
        return intent;
    }

    public static void openCreateAccount(Context context, String navFrom) {
        context.startActivity(createAccountIntent(context, false, null, navFrom));
    }

    public static void openLogin(Context context, Uri signInUri, String navFrom) {
        FlipboardApplication app = FlipboardApplication.instance;
        // The title is read from the application instance rather than from the passed context.
        String title = app.getString(R.string.authorize_web_login);
        Intent intent = GenericFragmentActivity.createIntent(context, title, 13, navFrom);
        // The sign-in URI travels as a Parcelable extra and is left out when it is null.
        if (signInUri != null) {
            intent.putExtra("extra_token_uri", signInUri);
        }
        context.startActivity(intent);
    }

    public static void openLaunchActivity(Context context) {
        Intent intent = LaunchActivity.createLaunchIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openGenericScreen(Context context, String navFrom) {
        context.startActivity(GenericFragmentActivity.createIntent(context, null, 11, navFrom));
    }

    public static void openGenericScreenNewTask(Context context, String navFrom) {
        Intent intent = GenericFragmentActivity.createIntent(context, null, 21, navFrom);
        // NEW_TASK allows the start from a non-activity context. REORDER_TO_FRONT brings an
        // existing instance of the activity forward instead of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openLicenses(Context context, String navFrom) {
        context.startActivity(GenericFragmentActivity.createIntent(context, context.getString(R.string.open_source_licenses), 15, navFrom));
    }

    public static Intent firstLaunchIntent(Context context) {
        final Intent intent;
        // The topic picker is used only outside the alternate start flow and when the manager asks
        // for it. If the alternate flow is on, or the manager returns false, the category picker
        // is used.
        if (!FlipboardApplication.instance.alternateStartFlow && FlipboardManager.instance.shouldShowTopicPicker()) {
            intent = new Intent(context, FirstLaunchTopicPickerActivity.class);
        } else {
            intent = new Intent(context, FirstLaunchCategoryPickerActivity.class);
        }
        return intent;
    }

}
