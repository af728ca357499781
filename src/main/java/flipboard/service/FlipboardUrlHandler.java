package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.notifications.NotificationHelper;
import flipboard.remoteservice.LibraryItemUrlHandler;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.Strings;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;

public class FlipboardUrlHandler extends Activity {
    /**
     * This tag carries the debug and info traces of handleUrl, while malformed links are reported
     * through Log.main.
     */
    private static Log log = Log.get("urlhandler");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String source = null;
        // A notification click carries its usage data as a bundle extra. Its presence takes
        // priority over every uri-based check below, so a push link that also has a from parameter
        // is still tagged pushNotification.
        Bundle b = intent.getBundleExtra("extra_notification_usage");
        if (b != null) {
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message);
            event.set(UsageEvent.CommonEventData.method, "clicked");
            // Every key in the bundle is copied into the event unchanged, timeReceived included.
            for (String key : b.keySet()) {
                event.set(key, b.get(key));
            }
            // timeReceived is in epoch milliseconds: received at 1,000,000 and clicked at
            // 1,045,000 gives a time_spent of 45,000. A missing key defaults to 0, and the field
            // is then left out.
            long timeCreate = b.getLong("timeReceived", 0);
            if (timeCreate > 0) {
                long duration = System.currentTimeMillis() - timeCreate;
                event.set(UsageEvent.CommonEventData.time_spent, duration);
            }
            event.submit();
            source = "pushNotification";
            FlipboardManager.instance.entrySource = "push_notification";

            // The clicked notification is dismissed explicitly; if the id extra is absent, dismiss
            // receives -1.
            int notificationId = intent.getIntExtra("extra_notification_id", -1);
            NotificationHelper.dismiss(FlipboardUrlHandler.this, notificationId);
        } else if (uri != null && uri.getScheme() != null && uri.getScheme().equals("sstream")) {
            source = "sstream";
            FlipboardManager.instance.entrySource = "sstream";
        } else if (uri != null && uri.getQueryParameter("from") != null) {
            source = uri.getQueryParameter("from");
            FlipboardManager.instance.entrySource = "flipboard_data_lib";
        } else if (uri != null && "email".equals(uri.getQueryParameter("utm_source"))) {
            // <utm_source> specifies the source of the link
            source = "email";
            FlipboardManager.instance.entrySource = "email";
        } else {
            source = "external_link";
            FlipboardManager.instance.entrySource = "external_link";
        }

        // The return value is ignored because the activity finishes either way, so an unrecognised
        // link simply closes this screen.
        handleUrl(this, uri, source, intent);
        FlipboardUrlHandler.this.finish();
    }

    /**
     * Several branches cast context to Activity, so those paths need an activity context. When
     * intent is null, every check on its action and extras is skipped.
     */
    public static boolean handleUrl(Context context, Uri uri, String source, Intent intent) {
        String host;
        // An email campaign link may wrap a flipboard:// url; it is handled again from the top
        while (true) {
            User user = FlipboardManager.instance.currentUser;
            if (user != null) {
                // The user id is masked with Log.mask before logging, but the uri is logged in
                // full.
                Log.logApi(Log.Level.DEBUG, "Handle url, app user id is %s, url is %s", Log.mask(5, user.userId), uri);
            }
            // Deal with search queries that come from Google search actions. These may launch us with a
            // null URI (which is not an error here).
            if (intent != null) {

                // Intent actions are tested before the uri, so these three launches return true
                // whatever data they carry.
                if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
                    // During first launch the search does not run. A toast built from the
                    // generic-action message and the app title is shown, and LaunchActivity is
                    // started with CLEAR_TOP and SINGLE_TOP so that an existing instance is
                    // reused.
                    if (FlipboardManager.instance.isFirstLaunch()) {
                        int msgStringId = R.string.login_alert_generic_action_msg;
                        String msg = Format.format(context.getString(msgStringId), context.getString(R.string.flipboard_app_title));
                        ProgressToast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                        Intent firstLaunch = new Intent(context, LaunchActivity.class);
                        firstLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        firstLaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(firstLaunch);
                    } else {
                        String query = intent.getStringExtra("query");
                        NavigationHelper.openSearch((FlipboardUrlHandler) context, query);
                    }
                    return true;
                } else if ("android.intent.action.MANAGE_NETWORK_USAGE".equals(intent.getAction())) {
                    // The system data-usage entry opens settings at index 0 with the
                    // pref_reduce_data key; the notification-preferences entry below uses index 1
                    // with no key.
                    NavigationHelper.openSettings(context, 0, "pref_reduce_data");
                    return true;
                } else if (Intent.ACTION_MAIN.equals(intent.getAction())
                        && intent.hasCategory("android.intent.category.NOTIFICATION_PREFERENCES")) {
                    NavigationHelper.openSettings(context, 1, null);
                    return true;
                }
            }
            // An empty host counts the same as no host: a bare launch or a scheme-only uri opens
            // the launch screen in a new task, with the task cleared above it.
            if (uri == null || uri.getHost() == null || uri.getHost().length() == 0) {
                boolean handledConfirmedEmail = false;
                Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // If this is an email confirmation uri, pass the email address along to the
                // launch intent
                if (uri != null) {
                    String confirmedEmail = uri.getQueryParameter("confirmedEmailAddress");
                    // A blank address is treated as absent, so the notifications follow-up below
                    // still runs.
                    if (!CommonUtils.isBlank(confirmedEmail)) {
                        launchIntent.putExtra("confirmedEmailAddress", confirmedEmail);
                        handledConfirmedEmail = true;
                    }
                }
                context.startActivity(launchIntent);

                // When no email was confirmed, FlipboardUrlHandler$1 is posted to run after this
                // call, refreshing the curator section and opening notifications. It is posted
                // only when context is an Activity, because the runnable needs one.
                if (!handledConfirmedEmail) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        FlipboardManager.instance.postToMainThread(new FlipboardUrlHandler$1(activity));
                    }
                }
                return true;
            }
            // Only the scheme sstream with the host storyitem is handled here. Other sstream hosts
            // fail the flipboard.com check, leave the loop and end with false.
            if (uri.getScheme().equals("sstream") && uri.getHost() != null && uri.getHost().equals("storyitem")) {
                Log.logApi(Log.Level.DEBUG, "Handle url from sstream/fliplib: %s", uri.toString());
                String itemId = uri.getLastPathSegment();
                String sourceSectionId = uri.getQueryParameter("source");
                String displaySectionId = uri.getQueryParameter("item_section_id");
                // item_section_id wins over source: ?source=A&item_section_id=B opens the item in
                // section B and records A as the origin below.
                String sectionId = displaySectionId != null ? displaySectionId : sourceSectionId;

                User currentUser = FlipboardManager.instance.currentUser;
                // A user counts as fresh when it has no user id and has either no sections or a
                // cover-stories section in first place.
                boolean isCurrentUserFresh = !currentUser.hasUserId() && (currentUser.sections.isEmpty() || currentUser.sections.get(0).isCoverStories());
                if (isCurrentUserFresh) {
                    String userId = uri.getQueryParameter("uid");
                    String deviceUserId = uri.getQueryParameter("udid");
                    String flipboardUserId = uri.getQueryParameter("tuuid");
                    FlipboardManager flipboardManager = FlipboardManager.instance;
                    // The uid from the uri replaces the stored identity only when it differs from
                    // the current user's id. The udid and tuuid values are set on FlipboardManager
                    // and also written, with uidFrom set to sstream, to the uid preferences before
                    // a new User is installed.
                    if (userId != null && flipboardManager.currentUser != null
                            && flipboardManager.currentUser.userId != null && !userId.equals(flipboardManager.currentUser.userId)) {
                        SharedPreferences prefs = flipboardManager.getUidPrefs();
                        flipboardManager.udid = deviceUserId;
                        flipboardManager.tuuid = flipboardUserId;
                        prefs.edit()
                                .putString("uid", userId)
                                .putString("udid", deviceUserId)
                                .putString("tuuid", flipboardUserId)
                                .putString("uidFrom", "sstream")
                                .apply();
                        flipboardManager.setUser(new User(userId));
                    }

                    FlipboardManager.instance.currentUser.addListener(null);

                    Log.logApi(Log.Level.DEBUG, "app user is fresh. Obtain userid from uri [userid: %s]", userId);
                }

                // This lookup runs after any user swap above, so it searches the new user's
                // sections. A missing section is created with the service weibo on the China
                // build, or twitter otherwise, and added to the user.
                Section section = FlipboardManager.instance.currentUser.findSection(sectionId);
                if (section == null) {
                    String svc = FlipboardManager.isChinaBuild ? "weibo" : "twitter";
                    String title = uri.getQueryParameter("title");
                    section = new Section(sectionId, title, svc,
                            uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.instance.currentUser.addSection(section, true, true, null);
                }
                Intent i = new Intent(context, DetailActivity.class);
                i.putExtra("sid", sectionId);
                i.putExtra("extra_current_item", itemId);
                i.putExtra("section_fetch_new", true);
                i.putExtra("launched_by_sstream", true);
                i.putExtra("launched_by_flipboard_activity", true);
                i.putExtra("source", source);
                // The origin extras are set only when item_section_id names a different section
                // than source: source=A with item_section_id=B adds origin A. With source alone,
                // sectionId equals it and this block is skipped.
                if (sectionId != null && !sectionId.equals(sourceSectionId)) {
                    i.putExtra("extra_origin_section_id", sourceSectionId);
                    String sourceSectionTitle = uri.getQueryParameter("section_title");
                    // Pass along title to use in Flipboard button
                    String title = uri.getQueryParameter("title");
                    if (title != null) {
                        i.putExtra("extra_flipboard_button_title", title);
                    }

                    // The origin title prefers section_title, then the uri's title, then the
                    // content guide string. The uri title alone is what goes into the button-title
                    // extra.
                    if (sourceSectionTitle != null) {
                        title = sourceSectionTitle;
                    } else if (title == null) {
                        title = context.getString(R.string.content_guide_title);
                    }
                    // The origin section is added as a flipboard section only if the user lacks
                    // it, and it reuses the uri's imageURL and private values.
                    if (FlipboardManager.instance.currentUser.findSection(sourceSectionId) == null) {
                        section = new Section(sourceSectionId, title, "flipboard",
                                uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                        FlipboardManager.instance.currentUser.addSection(section, true, true, null);
                    }
                }

                context.startActivity(i);
                // entrySource is set to sstream only after the activity starts, overriding
                // whatever onCreate chose, such as external_link.
                FlipboardManager.instance.entrySource = "sstream";

                return true;
            }
            host = uri.getHost();
            if (host == null || !host.endsWith("flipboard.com")) {
                break;
            }
            String path = uri.getPath();
            // A web link outside the campaign path is not parsed here. The whole uri is
            // url-encoded into a resolve/flipboard/url/ section id and opened through
            // Section.createSectionIntent.
            if (!path.startsWith(context.getString(R.string.email_campaign_path_prefix))) {
                String resolveURL = "resolve/flipboard/url/" + Strings.urlEncode(uri.toString());
                Intent sectionIntent = Section.createSectionIntent(context, resolveURL, source);
                context.startActivity(sectionIntent);
                return true;
            }
            // A campaign link without section_url breaks out with a flipboard.com host, which is
            // neither flip.it nor the flipboard scheme, so handleUrl returns false.
            String sectionUrl = uri.getQueryParameter("section_url");
            if (sectionUrl == null) {
                break;
            }
            log.debug("section_url: %s", sectionUrl);

            String type = uri.getQueryParameter("utm_medium");
            String part = uri.getQueryParameter("part");
            String position = uri.getQueryParameter("position");
            String subPart = uri.getQueryParameter("sub_part");
            // target_id joins part, position and sub_part with slashes: part=top, position=2 and
            // sub_part=img give top/2/img, while position=2 alone gives /2.
            StringBuffer targetId = new StringBuffer();
            if (part != null) {
                targetId.append(part);
            }
            if (position != null) {
                targetId.append("/").append(position);
            }
            if (subPart != null) {
                targetId.append("/").append(subPart);
            }

            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.email, UsageEvent.ProductType.notification)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.target_id, targetId.toString())
                    .set(UsageEvent.CommonEventData.url, sectionUrl)
                    .set(UsageEvent.CommonEventData.method, UsageEvent.EventCategory.app);
            uri.getQueryParameter("flab_experiment_id");
            uri.getQueryParameter("flab_cell_id");
            event.submit();

            if (!sectionUrl.startsWith("flipboard://")) {
                break;
            }
            uri = Uri.parse(sectionUrl);
        }
        // host holds what the last loop pass left, and the dispatch below uses uri as possibly
        // replaced by an unwrapped section_url.
        boolean hostEndsWithFlipIt;
        if (host != null) {
            hostEndsWithFlipIt = host.equalsIgnoreCase("flip.it");
        } else {
            hostEndsWithFlipIt = false;
        }

        // A flip.it short link is lengthened by ApiService.lengthenUrl on the io scheduler, and
        // FlipboardUrlHandler$2 handles the result on the main thread. true is returned at once,
        // before the long link is opened.
        if (hostEndsWithFlipIt) {
            ApiService.lengthenUrl(uri.toString()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new FlipboardUrlHandler$2(context, source, intent));

            return true;
        } else if ("flipboard".equalsIgnoreCase(uri.getScheme())) {
            // Host matching ignores case. Cases that break after logging a bad uri fall through to
            // return false.
            switch (host.toLowerCase()) {
                case "addsection": {
                    log.info("Add section from flipboard:// link: " + uri);
                    String path = uri.getPath();
                    if (path.length() <= 1) {
                        Log.main.info("Bad flipboard URI: uri=%s", uri);
                        break;
                    }
                    String sectionId = path.substring(1, path.length());
                    if (FlipboardManager.instance.currentUser.findSection(sectionId) == null) {
                        Section section = new Section(sectionId, uri.getQueryParameter("title"), "flipboard",
                                uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                        String from = uri.getQueryParameter("from");
                        // The follow is attributed to the from parameter, or to app_link when it
                        // is absent.
                        String followSource = from == null ? "app_link" : from;
                        FlipboardManager.instance.currentUser.addSection(section, true, true, followSource);
                    }
                    // The success toast needs a FlipboardActivity, and it is shown even when the
                    // section was already followed.
                    if (context instanceof FlipboardActivity) {
                        ProgressToast.showSuccess((FlipboardActivity) context,
                                context.getResources().getString(R.string.following_title));
                    }
                    return true;
                }
                case "authorize":
                    // When authorization code capture is off, false is returned and the link
                    // counts as unhandled.
                    if (FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
                        NavigationHelper.openLogin(context, uri, "app_link");
                        return true;
                    }
                    return false;
                case "openurl": {
                    String url = uri.getQueryParameter("url");
                    if (url == null) {
                        Log.main.info("Bad flipboard URI: uri=%s", uri);
                        break;
                    }
                    // The url parameter is opened with a plain ACTION_VIEW intent, so the system
                    // picks the handling app.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                case "showconnectsocial":
                    NavigationHelper.openMainTab((Activity) context, 3);
                    return true;
                case "showcontentguide":
                    // In search-only mode, search replaces the content guide. Otherwise a TOC or
                    // section screen opens the drawer in place, and any other context relaunches
                    // LaunchActivity in a cleared task with selection_path passed along.
                    if (FlipboardApplication.instance.isSearchOnlyMode()) {
                        NavigationHelper.openSearch((Activity) context, null);
                    } else {
                        String selectionPath = uri.getQueryParameter("selectionPath");
                        if (!(context instanceof TOCActivity) && !(context instanceof SectionActivity)) {
                            Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            launchIntent.putExtra("selection_path", selectionPath);
                            context.startActivity(launchIntent);
                        } else {
                            ContentDrawerActivity.openContentDrawer((Activity) context, selectionPath);
                        }
                    }
                    return true;
                case "showfriendfinder":
                    NavigationHelper.openFindPeople(context, FlipboardManager.instance.currentUser.userId, "app_link");
                    return true;
                case "showgiftpicker":
                    // showgiftpicker, showprofile, showsignup and showtopicpicker share one rule:
                    // during first launch they only bring LaunchActivity to the front and skip
                    // their target.
                    if (FlipboardManager.instance.isFirstLaunch()) {
                        Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(launchIntent);
                    } else if (FlipboardManager.instance.getConfigSetting().EnableGiftOfFlipboardSendFlow) {
                        NavigationHelper.openLaunchActivity(context);
                        NavigationHelper.openGenericScreenNewTask(context, source);
                    }
                    return true;
                case "showhomefeed":
                    NavigationHelper.openStartPage(context, source);
                    return true;
                case "showlibraryitem":
                    // The library handler's result is returned as it stands, so an item it cannot
                    // open leaves the link unhandled.
                    return LibraryItemUrlHandler.openLibraryItem(context, uri.getQueryParameter("category"),
                            uri.getQueryParameter("locale"), uri.getQueryParameter("contentType"),
                            uri.getQueryParameter("itemId"));
                case "shownotificationsettings":
                    NavigationHelper.openSettings(context, 0, null);
                    NavigationHelper.openSettings(context, 1, null);
                    return true;
                case "showprofile":
                    if (FlipboardManager.instance.isFirstLaunch()) {
                        Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(launchIntent);
                    } else {
                        NavigationHelper.openHome((Activity) context);
                    }
                    return true;
                case "showsearch":
                    // showsearch needs an Activity; any other context leaves the link unhandled.
                    if (context instanceof Activity) {
                        NavigationHelper.openSearch((Activity) context, uri.getQueryParameter("term"));
                        return true;
                    }
                    return false;
                case "showsection": {
                    log.info("Launching section from flipboard:// link: " + uri);
                    Log.logApi(Log.Level.DEBUG, "Handle url open section from flipboard:// link: %s", uri);
                    String path = uri.getPath();
                    if (path.length() <= 1) {
                        Log.main.info("Bad flipboard URI: uri=%s", uri);
                        break;
                    }
                    String backSectionId = uri.getQueryParameter("back");
                    String sectionId = path.substring(1, path.length());
                    // An unknown section is created and added to the user. Its title prefers the
                    // section_title intent extra over the uri's title.
                    Section section = FlipboardManager.instance.currentUser.findSection(sectionId);
                    if (section == null) {
                        String intentTitle = null;
                        if (intent != null) {
                            intentTitle = intent.getStringExtra("section_title");
                        }
                        String title = intentTitle == null ? uri.getQueryParameter("title") : intentTitle;
                        section = new Section(sectionId, title, "flipboard", uri.getQueryParameter("imageURL"),
                                "true".equals(uri.getQueryParameter("private")));
                        FlipboardManager.instance.currentUser.addSection(section, true, true, null);
                    }
                    Intent sectionIntent;
                    // On phones, the cover stories section opens MainActivity at tab 0 with
                    // CLEAR_TOP instead of a section screen; tablets use the section's own intent.
                    if (section.isCoverStories() && !FlipboardApplication.instance.isTablet) {
                        sectionIntent = new Intent(context, MainActivity.class);
                        sectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sectionIntent.putExtra("key_start_tab", 0);
                    } else {
                        sectionIntent = section.createIntent(context, source);
                    }
                    String apiPartner;
                    if (intent != null) {
                        // Whenever intent is non-null, pagingKey is overwritten from it, and
                        // becomes null when extra_pinned_item_id is absent. A pinned item makes
                        // the section start in a fresh, cleared task.
                        section.pagingKey = intent.getStringExtra("extra_pinned_item_id");
                        if (section.pagingKey != null) {
                            sectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            sectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        apiPartner = intent.getStringExtra("apiPartner");
                        int apiVersion = intent.getIntExtra("apiVersion", 0);
                        // Any apiPartner sets entrySource to flipboard_data_lib, but only samsung
                        // with apiVersion 2 adds the samsung flag: apiPartner=Samsung with
                        // apiVersion=1 changes entrySource without setting the flag. Without a
                        // partner, a section id containing sstreamitem gets the flag.
                        if (apiPartner != null) {
                            if (apiPartner.equalsIgnoreCase("samsung") && apiVersion == 2) {
                                sectionIntent.putExtra("extra_launched_from_samsung", true);
                            }
                            FlipboardManager.instance.entrySource = "flipboard_data_lib";
                        } else if (sectionId.contains("sstreamitem")) {
                            sectionIntent.putExtra("extra_launched_from_samsung", true);
                        }
                        Log.logApi(Log.Level.DEBUG, "Handle url [apiVersion: %s] [apiPartner: %s]",
                                Integer.valueOf(apiVersion), apiPartner);
                    } else {
                        apiPartner = null;
                    }
                    // The samsung_my_magazine check runs only when there is no apiPartner, which
                    // includes a null intent.
                    if (apiPartner == null) {
                        String from = uri.getQueryParameter("from");
                        if (from != null && from.equals("samsung_my_magazine")) {
                            FlipboardManager.instance.entrySource = "flipboard_data_lib";
                            sectionIntent.putExtra("extra_launched_from_samsung", true);
                        }
                    }
                    // With a back parameter, TaskStackBuilder starts the back section and then
                    // this section as one stack, so pressing back from the target shows the back
                    // section, tagged single_item_back.
                    if (backSectionId != null) {
                        Intent backIntent = Section.createSectionIntent(context, backSectionId, "single_item_back");
                        TaskStackBuilder.create(context).addNextIntent(backIntent).addNextIntent(sectionIntent).startActivities();
                    } else {
                        context.startActivity(sectionIntent);
                    }
                    // If the app is still in first launch, show_firstlaunch_smartlink_message is
                    // set, and commit writes it synchronously.
                    if (FlipboardManager.instance.isFirstLaunch()) {
                        Log.logApi(Log.Level.DEBUG, "Handle url: opened section but still in first launch mode");
                        FlipboardManager.instance.preferences.edit().putBoolean("show_firstlaunch_smartlink_message", true).commit();
                    }
                    return true;
                }
                case "showsignin": {
                    String service = uri.getQueryParameter("service");
                    if (service == null) {
                        Log.main.info("No service launching sign in activity: uri=%s", uri);
                        break;
                    }
                    // Any value other than true, ignoring case, counts as false, and the subscribe
                    // extra is then left out entirely.
                    boolean subscribe = "true".equalsIgnoreCase(uri.getQueryParameter("subscribe"));
                    Intent loginIntent = new Intent(context, ServiceLoginActivity.class);
                    loginIntent.putExtra("service", service);
                    String from = uri.getQueryParameter("from");
                    loginIntent.putExtra("extra_usage_login_opened_from",
                            from == null ? "usageSocialLoginOriginUrl" : from);
                    if (subscribe) {
                        loginIntent.putExtra("subscribe", subscribe);
                    }
                    // A nytimes sign-in from the end-of-article page finishes the current
                    // DetailActivity before the login screen starts.
                    if ("nytimes".equalsIgnoreCase(service)
                            && "flipmagEndOfArticleHTML".equalsIgnoreCase(uri.getQueryParameter("from"))
                            && context instanceof DetailActivity) {
                        ((Activity) context).finish();
                    }
                    String token = uri.getQueryParameter("token");
                    if (token != null) {
                        loginIntent.putExtra("extra_query_parameter_token", token);
                    }
                    context.startActivity(loginIntent);
                    return true;
                }
                case "showsignup":
                    // Outside first launch, a user without a user id is sent to account creation
                    // tagged push_notification, and a signed-in user gets only the launch
                    // activity.
                    if (FlipboardManager.instance.isFirstLaunch()) {
                        Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(launchIntent);
                    } else if (!FlipboardManager.instance.currentUser.hasUserId()) {
                        NavigationHelper.openCreateAccount(context, "push_notification");
                    } else {
                        NavigationHelper.openLaunchActivity(context);
                    }
                    return true;
                case "showtoc":
                    NavigationHelper.openMainTab((Activity) context, 0);
                    return true;
                case "showtopicpicker":
                    if (FlipboardManager.instance.isFirstLaunch()) {
                        Intent launchIntent = LaunchActivity.createLaunchIntent(context);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(launchIntent);
                    } else {
                        NavigationHelper.openLaunchActivity(context);
                        // The topic picker opens over the launch activity only when
                        // shouldShowTopicPicker allows it.
                        if (FlipboardManager.instance.shouldShowTopicPicker()) {
                            NavigationHelper.openGenericScreen(context, "app_link");
                        }
                    }
                    return true;
                case "showverifyemail":
                    // The confirm-email prompt is bypassed before home opens.
                    ConfirmEmailHeaderView.bypassConfirmEmailPrompt();
                    NavigationHelper.openHome((Activity) context);
                    return true;
                // Unknown hosts, like the bad-uri breaks above, end at return false.
                default:
                    break;
            }
            return false;
        } else {
            // a normal http url (or something unknown) is not handled here
            Log.main.info("not a flipboard:// scheme; %s", uri);
        }

        return false;
    }
}
