/*
 * Runs as the app-wide singleton that the constructor builds once and stores in instance; static
 * helpers such as showLoadError, isValidPin and markItemsRead reach the state through that field.
 * The constructor loads identity from preferences, registers listeners for remote JSON files
 * through requestFile, installs the starting user with setUser, picks fonts, and wires the
 * network, locale and foreground/background observers. Work runs on four paths: the main thread
 * through mainHandler, the shared backgroundExecutor, a background-tasks HandlerThread behind
 * timedHandler, and the single shared Timer. Activity resume and pause calls go through
 * AppStateHelper into onAppForegrounded and onAppBackgrounded; backgrounding schedules a network
 * pause that checkAppBackground carries out unless a resume cancels it first. Every user change
 * passes through setUser, which clears tokens, re-registers push, persists uid, udid and tuuid,
 * and broadcasts RESET_SECTIONS on messageBus.
 */
package flipboard.service;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Pair;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gcm.GcmPushServiceManager;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.DialogListener;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.io.PersistentCookieStore;
import flipboard.io.SectionItemCache;
import flipboard.json.JsonUtils;
import flipboard.model.ChinaConfigFirstLaunch;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ConfigSetting;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.CrashInfo;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.FirstRunSection;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.HasCommentaryItem;
import flipboard.model.PinWrapper;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.settings.Settings;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.Strings;
import flipboard.toolbox.ValueObservable;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.Callback;
import flipboard.util.DownloadCache;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;
import flipboard.util.TabConfig;
import flipboard.util.TouchGesture;
import flipboard.util.UserEngagement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Holds the application-wide state: configuration, current user, fonts,
 * remote files, the database and the shared threads and handlers.
 */
public final class FlipboardManager extends Flap {
    /**
     * Set by the constructor before anything else runs, and a second construction throws, so there
     * is one manager per process. Static helpers dereference it without a null check, so they may
     * only be called once the constructor has run.
     */
    public static FlipboardManager instance;
    /** In-app subscription offers are shown next to the paywalled articles. */
    public static boolean subscriptionsEnabled;
    public static final Log log = Log.getLogger("service");

    public static final boolean isSamsungStore = "store".equals("samsung")
            || "store".equals("samsung_china_mobile") || "store".equals("china-mobile");
    public static final boolean isChinaBuild = "release".contains("china");
    public static final boolean isBarnesAndNoble = Build.MANUFACTURER.startsWith("Barnes");
    public static final boolean isKindle = Build.MODEL.startsWith("Kindle") || Build.MANUFACTURER.startsWith("Amazon");
    public static final boolean isEricsson = Build.MANUFACTURER.contains("Ericsson");
    public static final boolean isStandardDevice = !isKindle && !isBarnesAndNoble;

    /**
     * Keys are Locale.toString() forms such as en_GB, and values are asset folder prefixes ending
     * in a slash; getFirstLaunchTopicInfo prepends the value to the asset name and falls back to
     * the unprefixed asset when the locale has no entry.
     */
    private final static HashMap<String, String> localePrefixes = new HashMap<>();
    /**
     * Shared pool used by runInBackground and by the constructor's deferred font loading; tasks
     * queued here run off the main thread with no ordering promise between them.
     */
    public static final ThreadPoolExecutor backgroundExecutor;

    /**
     * Lookup keys into the dynamic strings; showUpdateAlert picks the required-update pair or the
     * optional-update pair and shows the dialog only when both the title and the message resolve
     * to non-null text.
     */
    private static final String updateAlertTitleKey;
    private static final String updateAlertMessageKey;
    private static final String updateRequiredAlertTitleKey;
    private static final String updateRequiredAlertMessageKey;

    static {
        localePrefixes.put("en_IN", "en-rIN/");

        // UK
        localePrefixes.put("en_GB", "en-rGB/");

        // Canada English
        localePrefixes.put("en_CA", "en-rCA/");

        backgroundExecutor = DisplayUtil.createExecutor("Background");
        updateAlertTitleKey = String.valueOf("AppUpdateAlertTitle");
        updateAlertMessageKey = String.valueOf("AppUpdateAlertMessage");
        updateRequiredAlertTitleKey = String.valueOf("AppUpdateRequiredAlertTitle");
        updateRequiredAlertMessageKey = String.valueOf("AppUpdateRequiredAlertMessage");
    }

    public enum LoginMessage {
        CREATING_NEW_USERID,
        SWITCHING_OAUTH_TOKENS,
        SYNCED_ACCOUNT_INFO,
        SERVERSIDE_FAILURE,
        USERNAME_OR_PASSWORD_INCORRECT,
        CONFIRM_TRANSFER_SECTIONS,
        FETCHED_SECTION_LIST,
        SUCCEEDED,
        FAILED,
        SWITCHAROO,
        CANCELED
    }

    public enum CreateAccountMessage {
        FAILED_EMAIL_ALREADY_REGISTERED,
        FAILED_BAD_EMAIL,
        FAILED_BAD_PASSWORD,
        FAILED_USERNAME_ALREADY_TAKEN,
        FAILED_SERVERSIDE_FAILURE,
        SUCCESS,
        SUCCEEDED,
        FAILED,
        FAILED_WITH_MESSAGE
    }

    public enum UpdateAccountMessage {
        SUCCEEDED,
        FAILED,
        FAILED_WITH_MESSAGE
    }

    public enum RootScreenStyle {
        TOC,
        TAB
    }

    /**
     * Messages published on messageBus. Within this class, RESET_SECTIONS carries the current
     * user's sections, FLIPBOARD_ACCOUNT_UPDATED carries the current user, and
     * SOME_SECTIONS_NEED_UPDATING carries a Boolean that says whether the update comes from an app
     * resume.
     */
    public enum SectionsAndAccountMessage {
        SOME_SECTIONS_NEED_UPDATING,
        SOME_SECTIONS_NEED_SPINNING,
        SOME_SECTIONS_NEED_NOSPINNING,
        RESET_SECTIONS,
        FLIPBOARD_ACCOUNT_UPDATED,
        FLIPBOARD_ACCOUNT_CREATED,
        FLIPBOARD_ACCOUNT_LOGGED_IN,
        SECTIONS_CHANGED,
        ADD_ACCOUNT,
        REMOVE_ACCOUNT,
        MAGAZINES_CHANGED,
        TOC_SECTIONS_CREATED
    }

    /**
     * A missing key counts as a first launch, because isFirstLaunch reads it with a default of
     * true; setFirstLaunch stores true and finishFirstLaunch stores false.
     */
    final static String PREF_KEY_DO_FIRST_LAUNCH = "do_first_launch";

    /*******************************************************************
     * FONTS
     *******************************************************************/
    public Typeface normal;
    public Typeface medium;
    public Typeface mediumCondensed;
    public Typeface light;
    /**
     * bold, serif, boldSerif and normalItalicSerif are assigned on backgroundExecutor after the
     * constructor returns, so they can still be null for a short time after start-up;
     * boldItalicSerif is only created on demand in getTypefaceByName.
     */
    public Typeface bold;
    public Typeface serif;
    public Typeface boldSerif;
    public Typeface normalItalicSerif;
    public Typeface boldItalicSerif;

    /********************************************************************
     * LOGIN
     ********************************************************************/
    public String accessToken;
    /**
     * setUser nulls both tokens when the user changes, and saveAccessTokens copies them into the
     * meta of the current user's own-service account.
     */
    public String refreshToken;
    public User currentUser;
    /**
     * Read from uid-prefs; when absent it is the SHA-1 of the device id. setUser writes it back
     * whenever the stored value differs.
     */
    public String udid;
    /**
     * Replaced by setUser with a random UUID when none exists or when an anonymous user replaces a
     * saved signed-in uid.
     */
    public String tuuid;
    /**
     * The first three characters of udid parsed as hexadecimal, so the value lies in 0 to 4095; a
     * udid starting with "0ff" gives 255. A udid whose first characters are not hex digits makes
     * the constructor throw NumberFormatException.
     */
    int udidPrefix;

    ConfigSetting configSetting;
    /**
     * Written by the dynamicStrings.json listener, which may run on another thread, and read by
     * getDynamicString; volatile makes a newly parsed object visible to readers without locking.
     */
    volatile FLObject dynamicStrings;
    public List<String> stringList;
    public Bundle launchBundle;
    public List<ContentDrawerListItem> contentDrawerItems;
    public CrashManagerListener hockeyAppManager;
    private File sharedDirectory;
    SQLiteDatabase database;
    ConfigServices configServices;
    ChinaConfigFirstLaunch chinaFirstLaunchConfig;
    /**
     * SystemClock.elapsedRealtime() taken at the last foreground transition; onAppBackgrounded
     * subtracts it from the current time to get time_spent.
     */
    long resumeTime;
    /**
     * Set on backgroundExecutor, so it can still be false for a moment after the first foreground
     * transition.
     */
    boolean resumedOnce;
    private ContentDrawerHandler contentDrawerHandler;
    ProgressToast dialogHelper;
    FLAudioManager audioManager;
    boolean audioEnabled = true;
    /**
     * Until applyConfig sets this, getConfigSetting hands out a fresh default ConfigSetting
     * instead of configSetting.
     */
    boolean configLoaded;
    /** The config load gave up (the server is down for maintenance): go on without it. */
    public boolean ready;
    /** Which "idioms" entry of config.json applies to this device; usage events report it as the app mode. */
    public String idiom;
    /**
     * Non-null while a network pause is scheduled. onActivityResumed and onActivityPaused cancel
     * it, and checkAppBackground acts only while it is still set, so a cancelled pause never runs
     * its body.
     */
    TimerTask pauseNetworkTask;
    public boolean userFlag;
    public GiftOfFlipboardObject giftOfFlipboard;
    public ConfigEdition currentEdition;
    boolean taskPending;
    public boolean sessionFlag;
    public int counter;
    /**
     * Last content size seen in each orientation by updateScreenSize; the two padding fields below
     * are shared and always hold the difference for whichever orientation was stored last.
     */
    int landscapeWidth;
    int landscapeHeight;
    int portraitWidth;
    int portraitHeight;
    int widthPadding;
    int heightPadding;
    public String installedVersion;
    public TouchGesture orientationData;
    public Callback<Object> pendingCallback;
    public boolean active;
    public FlipboardActivity currentActivity;
    public String pendingActivityName;
    /**
     * Bound to the looper of the background-tasks thread, so postToHandlerDelayed runs work off
     * the main thread in posting order.
     */
    Handler timedHandler;
    /**
     * Null until fetchApiClients parses apiClients.json; requestApiToken fetches it first whenever
     * it is still null.
     */
    String apiClientId;

    /**
     * These social service accounts can be shared to.
     */
    public ConcurrentHashMap<String, ConfigService> serviceMap = new ConcurrentHashMap<>();
    public List<ConfigService> services = new ArrayList<>();
    public final CrashInfo crashInfo = new CrashInfo();
    public boolean shouldShowDataUseDialog = isChinaBuild && isSamsungStore;
    /**
     * elapsedRealtime of the last magazine fetch started by onAppForegrounded; 0 at start, so the
     * first foreground fetches whenever the device has been up longer than MagazineFetchInterval.
     */
    long lastMagazineFetch = 0L;
    public Set<FirstRunSection> firstRunSections = new HashSet<>();
    public boolean isDebug = false;
    /** Where the app was entered from (a link, a notification, ...), for the usage events. */
    public String entrySource;
    /** Shows the Twitter sign-in even where the config turns it off. */
    public boolean twitterSignInForced;
    /** Topic lists are checked for duplicates. */
    public boolean checkDuplicateTopics;
    /** Set while a popover is shown. */
    public boolean flagState;
    /** Set while the user is asked to sign in again to a service whose session expired. */
    boolean updateScheduled;
    /**
     * One watcher per remote file name. The map is synchronized for single calls, but the
     * get-then-put in requestFile and getFileEntry and the iteration in refreshRemoteFilesIfActive
     * also lock on it so these compound steps do not interleave.
     */
    public final Map<String, RemoteFileWatcher> cacheEntries = Collections.synchronizedMap(new HashMap<String, RemoteFileWatcher>());
    /**
     * Guards markItemRead so at most one mark-read request is in flight; it is reset in both
     * outcomes of the request callback.
     */
    AtomicBoolean markingAsRead = new AtomicBoolean(false);
    /**
     * Items marked read but not yet confirmed by the server, keyed by item id, so marking the same
     * item twice keeps a single entry.
     */
    Map<String, FeedItem> pendingReadItems = new ConcurrentHashMap<>();

    public final SharedPreferences preferences;
    /**
     * Observable for section and account changes; created before the network listener is
     * registered, because that listener publishes on it.
     */
    public final ValueObservable<FlipboardManager, SectionsAndAccountMessage, Object> messageBus;
    public boolean isInternalInstall;
    /**
     * A single background thread shared by the network-pause task, the debug 10-second checks in
     * runInBackground and the periodic purge, so a slow task delays the others.
     */
    public final Timer timer;
    public Context context;
    private File filesDirectory;
    public boolean isOffline;
    public PushNotificationHandler pushRegistrar;
    /**
     * The thread that ran the constructor; isOnMainThread compares against it.
     */
    private Thread mainThread;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that ran the constructor.
     */
    public Handler mainHandler;
    /**
     * Receives the raw bytes of hints.json through onHintsLoaded.
     */
    HintManager configLoader;
    /**
     * Its commentaries map records ids already requested, so fetchActivityForIds can skip ids that
     * are in flight or cached.
     */
    private final CommentaryCache commentaryCache;
    private int tabCount;

    /**
     * Called from the AppStateHelper observer on BACKGROUNDED. It schedules the network pause,
     * pauses audio, and records an exit or background usage event with the time spent since
     * resumeTime.
     */
    private void onAppBackgrounded(FlipboardActivity activity) {
        // The delay comes from the config in seconds and is scaled to milliseconds; a Wi-Fi delay
        // of 30 pauses the network 30000 ms after backgrounding unless a resume cancels the task
        // first.
        timer.schedule(pauseNetworkTask = new TimerTask() {
                    @Override
                    public void run() {
                        checkAppBackground();
                    }
                },
                NetworkManager.instance.isOnWifi() ? getConfigSetting().PauseNetworkAfterBackgroundedDelayWifi * 1000L
                : getConfigSetting().PauseNetworkAfterBackgroundedDelay * 1000L);
        FlipboardActivity.activitiesLog.info("appBackground");
        // Only a bound service with a player that is prepared or playing is paused; reaching the
        // player without the bound check could hit a missing service.
        if (audioManager != null) {
            FLAudioManager audio = audioManager;
            if (audio.isBound()) {
                MediaPlayerService playerService = audio.mediaPlayerService;
                if (playerService.player != null && (playerService.player.isPrepared() || playerService.player.isPlaying())) {
                    playerService.pauseWithReason("appBackground", true);
                }
            }
        }
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.app);
        // With resumeTime 300000 ms ago, timeSpent is 300000 and is recorded; a value of 12 hours
        // (43200000 ms) or more, or a negative one, is logged as a performance issue and left out
        // of the event.
        long timeSpent = SystemClock.elapsedRealtime() - resumeTime;
        // anything over 12 hours or negative is not a reliable measurement
        if (timeSpent < 43200000L && timeSpent >= 0L) {
            event.set(UsageEvent.CommonEventData.time_spent, Long.valueOf(timeSpent));
        } else {
            Log.main.error("time_spent on exit event is too high/low to be accurate");
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_time_spent_on_app_exit");
        }
        event.set(UsageEvent.CommonEventData.nav_from, activity.getUsageName());
        // No active activities means the app is exiting rather than being covered, and the event
        // type and the sync below depend on that.
        boolean exiting = FlipboardActivity.getActiveCount() == 0;
        event.set(UsageEvent.CommonEventData.type, exiting ? "exit" : "background");
        event.submit();
        if (exiting) {
            // A zero delay asks the user for an immediate sync on exit.
            currentUser.scheduleSync(0L);
        }
    }

    /**
     * Called from the AppStateHelper observer on FOREGROUNDED. It refreshes the offline flag and
     * the network, stamps resumeTime, records the launch, and fetches magazines at most once per
     * configured interval.
     */
    private void onAppForegrounded(FlipboardActivity activity) {
        final String navFrom = activity.getUsageName();
        isOffline = !DisplayUtil.isOnline(FlipboardApplication.instance);
        // While the data-use dialog is still pending, the network is not refreshed, so no requests
        // go out before the user agrees.
        if (!isOffline && !shouldShowDataUseDialog) {
            NetworkManager.instance.refresh();
        }
        if (!resumedOnce) {
            runInBackground("appResumedFromBackground", new Runnable() {
                @Override
                public void run() {
                    resumedOnce = true;
                    log.info("app resumed from %s", navFrom);
                }
            });
        }
        // Stamped here so onAppBackgrounded can measure the time spent in the foreground.
        resumeTime = SystemClock.elapsedRealtime();
        UserEngagement.recordAppLaunch();
        currentUser.addListener(null);
        long now = SystemClock.elapsedRealtime();
        // MagazineFetchInterval is in seconds; an interval of 600 means magazines are fetched
        // again only when more than 600000 ms have passed since lastMagazineFetch.
        long magazineFetchInterval = getConfigSetting().MagazineFetchInterval * 1000L;
        if (now - lastMagazineFetch > magazineFetchInterval) {
            currentUser.fetchMagazines();
            lastMagazineFetch = now;
        }
        // Passing false marks this as a regular resume rather than the first active use.
        uploadAnonymousStats(false);
    }

    /**
     * Created on first use with the manager's context and reused afterwards.
     */
    final ProgressToast getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new ProgressToast(context);
        }
        return dialogHelper;
    }

    /********************************************************************
     * INITIALIZATION
     ********************************************************************/
    public FlipboardManager(Context context) {
        // The application context is passed up so the manager does not hold on to whichever
        // context created it.
        super(context.getApplicationContext());  // use application context
        // The singleton is set before any other work so code reached from the constructor (for
        // example hasInternalPackage and the file listeners) can read instance.
        if (instance != null) {
            throw new IllegalStateException("More than one MainApp instance!");
        }
        instance = this;

        preferences = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        Experiments.loadServerExperiments(preferences);
        // A stored choice overrides the build-based default, so once the user has answered, the
        // saved value wins.
        shouldShowDataUseDialog = preferences.getBoolean("should_show_data_use_dialog", shouldShowDataUseDialog);

        // Must exist before the network listener and setUser below, since both publish on it.
        messageBus = new ValueObservable<>(this);
        isInternalInstall = hasInternalPackage();
        timer = new Timer("shared-timer") {
        };

        // Stored country codes are lowercased so isChinaLocale can compare against "cn".
        String savedCountryCode = preferences.getString("country_code", null);
        if (savedCountryCode != null) {
            countryCode = savedCountryCode.toLowerCase();
        }

        // background thread for tasks that run at specific times, see postToHandlerDelayed()
        HandlerThread backgroundTasks = new HandlerThread("background-tasks");
        // The thread must be started before getLooper, which waits until the looper exists;
        // timedHandler is then never null.
        backgroundTasks.start();
        timedHandler = new Handler(backgroundTasks.getLooper());
        this.context = context;
        // The layout flag decides whether config entries for tablets or for phones apply.
        idiom = FlipboardApplication.instance.isTabletLayout ? "tablet" : "phone";

        filesDirectory = context.getApplicationContext().getFilesDir();

        // listen for network connectivity changes
        isOffline = !DisplayUtil.isOnline(context);
        // The cookie store keeps cookies in the files directory and accepts all of them.
        // Connectivity changes recompute isOffline and refetch the remote files; a network
        // becoming usable publishes SOME_SECTIONS_NEED_UPDATING with appResume false.
        new NetworkManager(context, new CookieManager(new PersistentCookieStore(context.getApplicationContext().getFilesDir()), CookiePolicy.ACCEPT_ALL))
                .addListener(new NetworkManager.NetworkListener() {
                    @Override
                    public final void onConnectivityChange(NetworkManager networkManager, NetworkManager.ConnectivityMessage status) {
                        isOffline = !DisplayUtil.isOnline(FlipboardManager.this.context);
                        refreshRemoteFilesIfActive();
                    }

                    @Override
                    public final void onIsUsableChange(NetworkManager networkManager, boolean usable) {
                        if (usable) {
                            notifySomeSectionsNeedUpdating(false);
                        }
                    }
                });
        DownloadCache.init(context);

        // initialize push notification manager
        pushRegistrar = new GcmPushServiceManager(context);

        // initialize UI state
        mainThread = Thread.currentThread();
        // Handler() binds to the current thread's looper, so the constructor has to run on a
        // looper thread, normally the main one, for postToMainThread to reach that thread.
        mainHandler = new Handler();

        // load user/device information from preferences
        SharedPreferences prefs = getUidPrefs();
        // uid, udid and tuuid live in the separate uid-prefs file rather than in
        // flipboard_settings.
        String loadedUid = prefs.getString("uid", null);
        udid = prefs.getString("udid", null);
        tuuid = prefs.getString("tuuid", null);

        if (udid != null && udid.equals("41e29575c7361b2924f701502ca6d932b45b9e51")) {
            // a known invalid UDID: regenerate it from the device id
            udid = CommonUtils.sha1(DisplayUtil.getDeviceId(context.getApplicationContext()));
            // Written at once so later launches read the regenerated value instead of repeating
            // the check.
            prefs.edit().putString("udid", udid).apply();
            Log.main.warning("invalid udid detected, resetting to %s", udid);
        }

        // A saved uid without the first-launch key is only logged; start-up continues normally.
        if (loadedUid != null) {
            log.info("Loaded uid from shared preferences: uid=%s, udid=%s, tuuid=%s", loadedUid, udid, tuuid);
            if (!this.preferences.contains(PREF_KEY_DO_FIRST_LAUNCH)) {
                Log.main.info("No PREF_KEY_DO_FIRST_LAUNCH property in preferences. Either this is the very first launch OR you've hit a bug");
            }
        }

        // create default user/device information if necessary
        if (udid == null) {
            // On a first run the udid is the SHA-1 of the device id, so reinstalling on the same
            // device derives the same value.
            udid = CommonUtils.sha1(DisplayUtil.getDeviceId(context.getApplicationContext()));
        }
        udidPrefix = Integer.parseInt(udid.substring(0, Math.min(udid.length(), 3)), 16); // [0, 0x1000)

        // "0" is the anonymous user id; setUser, fetchUserSyncData and switchToAnonymousUser all
        // treat "0" as anonymous.
        String uidToUse = loadedUid;
        if (uidToUse == null) {
            uidToUse = "0";
        }
        // A signed-in uid triggers one initial sync broadcast; the sync_sstream_account flag keeps
        // later launches from sending it again.
        if (!preferences.getBoolean("sync_sstream_account", false) && !uidToUse.equals("0")) {
            // mark as dirty
            preferences.edit().putBoolean("sync_sstream_account", true).apply();
            // broadcast the initial sync
            FlipboardUtil.broadcastUserSyncChange(uidToUse, tuuid, "flipboard", false);
        }

        // load configuration information
        requestFile("config.json", new FlipboardManager$21(this));
        // Must be set before setUser and other code that may submit usage events.
        UsageEvent.sharedUsageManager = UsageTracker.getInstance();

        // setUser reads pushRegistrar, the uid prefs and tuuid, which are all prepared above, so
        // this call cannot move earlier.
        setUser(new User(uidToUse));

        // the system fonts are used for languages that the bundled fonts can't display
        String appLang = Locale.getDefault().getLanguage();
        // configSetting is still null unless the config.json listener already ran synchronously
        // from cached data; in that case the system fonts are used. With a loaded config, the
        // bundled fonts are used unless the device language is listed in SystemFontLanguages.
        boolean useDefaultTypeface = configSetting == null
                || (configSetting.SystemFontLanguages != null && configSetting.SystemFontLanguages.contains(appLang));
        if (useDefaultTypeface) {
            normal = Typeface.DEFAULT;
            bold = Typeface.DEFAULT_BOLD;
            serif = Typeface.SERIF;

            // The medium system family needs API 21 and the condensed one API 16; older devices
            // reuse the normal typeface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } else {
                medium = normal;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mediumCondensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            } else {
                mediumCondensed = normal;
            }
            // Less common serif styles are built off the main thread to shorten start-up; readers
            // may briefly see null.
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boldSerif = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                    normalItalicSerif = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                }
            });
        } else {
            try {
                // The three fonts used first are loaded synchronously; the rest load on
                // backgroundExecutor.
                final AssetManager assets = this.context.getApplicationContext().getAssets();
                normal = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-Normal.otf");
                medium = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-Medium.otf");
                mediumCondensed = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-SemiCondensed-Medium.otf");
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        bold = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-Bold.otf");
                        boldSerif = Typeface.createFromAsset(assets, "fonts/Caroni-Bold.otf");
                        normalItalicSerif = Typeface.createFromAsset(assets, "fonts/Caroni-Italic.otf");
                        serif = Typeface.createFromAsset(assets, "fonts/Caroni-Regular.otf");
                    }
                });
            } catch (Exception ex) {
                // A font loading failure is reported at INFO severity and start-up continues with
                // whatever fonts were set before the exception.
                FlipboardUtil.reportError(
                        new RuntimeException("Couldn't load Paperleaf fonts", ex),
                        FlipboardUtil.ErrorSeverity.INFO,
                        null);
            }
        }

        // Shared display metrics are captured here for the display helpers.
        DisplayUtil.displayMetrics = context.getResources().getDisplayMetrics();

        // Created before the hints.json listener is registered, because requestFile can call
        // onFileLoaded right away when the file is already cached.
        this.configLoader = new HintManager();
        requestFile("services.json", new FlipboardManager$22(this));

        requestFile("dynamicStrings.json", new RemoteFileListener() {
            @Override
            public void onFileLoaded(String name, byte[] data, boolean fromMemory) {
                try {
                    // A parse failure only logs, so any dynamic strings parsed earlier stay in
                    // use.
                    dynamicStrings = JsonUtils.fromJson(new ByteArrayInputStream(data), FLObject.class);
                } catch (RuntimeException e) {
                    log.error("Failed to read dynamic strings: %s", e);
                }
            }

            @Override
            public void onLoadFailed(String error) {
                log.error("Failed to load dynamicStrings.json: %s", error);
            }

            @Override
            public void onMaintenance(String message) {
                log.warning("dynamicStrings.json, maintenance: %s", message);
            }
        });

        // Hints are handed to configLoader unparsed; load failures and maintenance notices are
        // only logged.
        requestFile("hints.json", new RemoteFileListener() {
            @Override
            public void onFileLoaded(String name, byte[] data, boolean fromMemory) {
                configLoader.onHintsLoaded(data);
            }

            @Override
            public void onLoadFailed(String error) {
                log.error("Failed to load hints.json: %s", error);
            }

            @Override
            public void onMaintenance(String message) {
                log.warning("hints.json, maintenance: %s", message);
            }
        });

        requestFile("trendingSearches.json", new FlipboardManager$25(this));

        // This first-launch file is only requested for the phone layout of the China build.
        if (isChinaBuild && !FlipboardApplication.instance.isTabletLayout) {
            requestFile("firstLaunchSectionGroup.json", new RemoteFileListener() {
                @Override
                public void onFileLoaded(String name, byte[] data, boolean fromMemory) {
                    try {
                        // On a parse failure chinaFirstLaunchConfig keeps its previous value,
                        // which is null on a fresh start.
                        chinaFirstLaunchConfig = JsonUtils.fromJson(new ByteArrayInputStream(data), ChinaConfigFirstLaunch.class);
                    } catch (RuntimeException e) {
                        log.error("Error reading first launch sections: %-e", e);
                    }
                }

                @Override
                public void onLoadFailed(String error) {
                    log.error("Failed to load firstLaunchSectionGroup.json: %s", error);
                }

                @Override
                public void onMaintenance(String message) {
                    log.warning("firstLaunchSectionGroup.json, maintenance: %s", message);
                }
            });
        }

        // Starting after one minute and then every five minutes, cancelled timer tasks such as
        // dropped network pauses are purged from the timer queue.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.purge();
            }
        }, 60000L, 300000L);

        // timedHandler is set above from the background thread's looper, which getLooper() waits
        // for, so it is never null here.
        this.timedHandler.post(new Runnable() {
            // The initial push registration runs on the background-tasks thread with whichever
            // user is current at that moment.
            @Override
            public void run() {
                pushRegistrar.onUserLogin(currentUser);
            }
        });

        // Created here; fetchActivityForIds depends on it for de-duplicating ids.
        commentaryCache = new CommentaryCache();

        // register a receiver for track locale changes
        BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                log.info("locale changed: %s", Locale.getDefault());
            }
        };
        // The locale receiver only logs the new default locale.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered on the stored context, which is the one passed to the constructor.
        this.context.registerReceiver(localeChangedReceiver, filter);

        // register a receiver for tracking screen state
        BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
            }
        };
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenStateReceiver, screenStateFilter);

        // Translates AppStateHelper transitions into the two private handlers; the activity
        // payload is cast to FlipboardActivity, so the helper has to be fed such activities.
        AppStateHelper.getInstance().addObserver(new Observer<AppStateHelper, AppStateHelper.Message, Activity>() {
            @Override
            public final void onNotify(AppStateHelper helper, AppStateHelper.Message message, Activity data) {
                switch (message) {
                    case FOREGROUNDED:
                        onAppForegrounded((FlipboardActivity) data);
                        break;
                    case BACKGROUNDED:
                        onAppBackgrounded((FlipboardActivity) data);
                        break;
                }
            }
        });

        // The tab count falls back to the number of configured tabs.
        if (tabCount == 0) {
            tabCount = TabConfig.TABS.length;
        }
    }

    public static void noop() {
    }

    /**
     * Queues a metadata-only update for sections that lack a feed type, or for topic sections that
     * lack a brick. Cover-stories sections are skipped. Requires configSetting to be non-null, and
     * does nothing when the config disallows metadata requests.
     */
    public final void requestSectionMetadata(List<Section> sections) {
        if (configSetting.allowMetaDataRequestForSections) {
            List<Section> sectionsNeedingMetaData = new ArrayList<>();
            for (Section section : sections) {
                if (!section.isCoverStories()) {
                    boolean needsFeedTypeData = section.tocSection.feedType == null;
                    boolean needsBrickData = section.isTopic() && section.tocSection.brick == null;
                    if (needsFeedTypeData || needsBrickData) {
                        sectionsNeedingMetaData.add(section);
                    }
                }
            }

            if (!sectionsNeedingMetaData.isEmpty()) {
                // A single update task carries all sections needing metadata, so one request
                // covers the whole batch.
                FeedUpdateTask updateTask = instance.createUpdateTask(instance.currentUser, false);
                // A limit of zero items keeps the task to the section metadata rather than loading
                // feed items.
                updateTask.itemLimit = 0;
                for (Section section : sectionsNeedingMetaData) {
                    updateTask.addSection(section, null, null);
                }
                updateTask.enqueue();
            }
        }
    }

    /**
     * China builds never count as fresh installs; elsewhere a missing installed version (and not a
     * preinstalled build) means fresh.
     */
    public final boolean isFreshInstall() {
        return !isChinaBuild && getInstalledVersion() == null;
    }

    /**
     * Maps a font name from layouts or config to a typeface. Unknown names fall back to normal,
     * and a null name throws NullPointerException on the first equals call.
     */
    public final Typeface getTypefaceByName(String fontName) {
        Typeface typefaceToUse = FlipboardManager.instance.normal;
        if (fontName.equals("medium")) {
            typefaceToUse = FlipboardManager.instance.medium;
        } else if (fontName.equals("bold")) {
            typefaceToUse = FlipboardManager.instance.bold;
        } else if (fontName.equals("light")) {
            typefaceToUse = FlipboardManager.instance.light;
        } else if (fontName.equals("normalSerif")) {
            typefaceToUse = FlipboardManager.instance.serif;
        } else if (fontName.equals("normalItalicSerif")) {
            typefaceToUse = FlipboardManager.instance.normalItalicSerif;
        } else if (fontName.equals("boldSerif")) {
            typefaceToUse = FlipboardManager.instance.boldSerif;
        } else if (fontName.equals("boldItalicSerif")) {
            // The bold italic serif is built on first request and cached in the field.
            if (boldItalicSerif == null) {
                boldItalicSerif = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
            }
            typefaceToUse = FlipboardManager.instance.boldItalicSerif;
        } else if (fontName.equals("mediumCondensed")) {
            typefaceToUse = FlipboardManager.instance.mediumCondensed;
        }
        return typefaceToUse;
    }

    public static String getNowUrl() {
        return isChinaBuild ? "http://shortlink.example/now_china" : "http://shortlink.example/now";
    }

    /**
     * countryCode is lowercased when loaded from preferences in the constructor, so "CN" stored
     * earlier still matches.
     */
    public final boolean isChinaLocale() {
        return (countryCode != null && countryCode.equals("cn"));
    }

    /********************************************************************
     * COMMON THREADS
     ********************************************************************/

    /**
     * Returns if the current thread is the main thread.
     */
    public final boolean isOnMainThread() {
        // Compares against the thread that ran the constructor rather than asking the looper.
        return Thread.currentThread() == mainThread;
    }

    /**
     * Posts the runnable on the main thread
     */
    public final void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Posts the runnable on the main thread with the specified delay
     */
    public final void postToMainThreadDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Runs the runnable on the main thread
     */
    public final void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs immediately, before this method returns; from any
        // other thread it is queued and runs later, so callers must not depend on completion.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    /**
     * Same as postToMainThreadDelayed with the arguments in the other order; the delay is in
     * milliseconds.
     */
    public final void postDelayedToMain(long delay, Runnable runnable) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Only removes runnables posted through mainHandler, not those on timedHandler or the
     * executor.
     */
    public final void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * tableName is only a label for the debug warning. With isDebug set, the task is wrapped so
     * the shared timer can check its finished flag 10000 ms later and log a critical message if it
     * is still running; the task itself is never interrupted.
     */
    public final void runInBackground(final String tableName, Runnable runnable) {
        if (isDebug) {
            // in debug builds, report tasks that are still running after 10 seconds
            final TimedRunnable timedRunnable = new TimedRunnable(runnable);
            backgroundExecutor.execute(timedRunnable);
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    if (!timedRunnable.finished) {
                        log.critical("taskQueue accessing %s is running after 10s", tableName);
                    }
                }
            }, 10000L);
        } else {
            backgroundExecutor.execute(runnable);
        }
    }

    /**
     * Runs on the background-tasks thread after delay milliseconds; setUser uses it with 500 ms to
     * log a dropped anonymous user.
     */
    public final void postToHandlerDelayed(int delay, Runnable runnable) {
        timedHandler.postDelayed(runnable, delay);
    }

    /*******************************************************************
     * ORIENTATION
     *******************************************************************/
    public final boolean isOrientationLocked() {
        return orientationData != null && orientationData.longPressed;
    }

    /**
     * Tilt is reported when either gesture velocity exceeds the tap distance threshold; with no
     * gesture data it is false.
     */
    public final boolean isTilted() {
        return (orientationData != null && (Math.abs(orientationData.velocityX) > TouchGesture.maxTapDistance || Math.abs(orientationData.velocityY) > TouchGesture.maxTapDistance));
    }

    public final boolean isOrientationUpdating() {
        return orientationData != null && orientationData.multiTouch;
    }

    /** The version details last read for the settings screen; cleared when the server changes. */
    public Object cachedVersionInfo;

    /** A login or account request is in flight. */
    public final boolean isBusy() {
        return taskPending;
    }

    /** Tells the user that a file the screen needs could not be loaded. */
    public static void showLoadError() {
        instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(instance.context, flipboard.app.R.string.generic_social_error_message_generic, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Posts the text to the service, sharing oid with it when one is given, and reports the answer. */
    public final ShareRequest share(String oid, String text, String service, List<String> targets, String url, Section section, final FlapRequestCallback callback) {
        // Wraps postMessage with a relogin handler that has no activity, so failures reach the
        // callback as a FlapException with the server message instead of prompting a relogin
        // screen.
        return postMessage(oid, text, service, targets, url, section, new ServiceReloginHandler() {
            @Override
            public flipboard.activities.FlipboardActivity getActivity() {
                return null;
            }

            @Override
            public void notifySuccess(FLObject result) {
                callback.complete(result);
            }

            @Override
            public void notifyFailure(String message) {
                callback.error(new FlapException(message));
            }
        });
    }

    /** Loads the lists the user can share to on the service, as a map from list id to title. */
    public final FlapShareListsTask loadShareTargets(User user, ConfigService service, final FlapRequestCallback callback) {
        // The result is flattened into an FLObject mapping each remote id, as a string, to its
        // title; a null result or result list gives an empty object, and a repeated id keeps the
        // last title.
        return new FlapShareListsTask(this, user).start(service, new SectionListCallback() {
            @Override
            public void notifySuccess(flipboard.model.SectionListResult result) {
                FLObject targets = new FLObject();
                if (result != null && result.results != null) {
                    for (flipboard.model.SectionListItem item : result.results) {
                        targets.put(String.valueOf(item.remoteid), item.getTitle());
                    }
                }
                callback.complete(targets);
            }

            @Override
            public void notifyFailure(String message) {
                callback.error(new FlapException(message));
            }
        });
    }

    public static RootScreenStyle getRootScreenStyle() {
        return FlipboardApplication.instance.isTabletLayout ? RootScreenStyle.TOC : RootScreenStyle.TAB;
    }

    public final void setFirstLaunch() {
        preferences.edit().putBoolean(PREF_KEY_DO_FIRST_LAUNCH, true).apply();
    }

    /**
     * Clearing the gift also makes hasGift return false from now on.
     */
    public final void finishFirstLaunch() {
        giftOfFlipboard = null;
        preferences.edit().putBoolean(PREF_KEY_DO_FIRST_LAUNCH, false).apply();
    }

    /**
     * Defaults to true, so a missing preference means the first launch has not been finished.
     */
    public final boolean isFirstLaunch() {
        return preferences.getBoolean(PREF_KEY_DO_FIRST_LAUNCH, true);
    }

    public final boolean hasGift() {
        return giftOfFlipboard != null;
    }

    /**
     * The freeze_feeds preference stops feed updates; each call while frozen logs the reason.
     */
    public final boolean isFeedUpdateFrozen() {
        if (preferences.getBoolean("freeze_feeds", false)) {
            Log.main.info("not updating feeds: feeds are currently frozen. See settings.");
            return true;
        }
        return false;
    }

    public final void addObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        messageBus.addObserver(observer);
    }

    public final void removeObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        messageBus.removeObserver(observer);
    }

    /*******************************************************************
     * NETWORKS
     *******************************************************************/
    public final void fetchInitialDataForItems(List<FeedItem> items) {
        fetchActivity(items, null);
    }

    /**
     * Collects activity ids for items whose activity may be fetched now and records each id's
     * target object in itemsById so the response can be applied. Null or empty lists return
     * without calling the callback.
     */
    public final void fetchActivity(List<FeedItem> items, final ResponseCallback callback) {
        if (items == null || items.size() == 0) {
            return;
        }

        final long now = System.currentTimeMillis();
        final Map<String, Object> itemsById = new HashMap<String, Object>();
        List<String> ids = new ArrayList<String>();
        for (FeedItem item : items) {
            if (item.canFetchActivity() && item.shouldFetchActivity(now)) {
                // Section items and section covers use the section's social id, and only when the
                // section has one; other items use their own activity id.
                if (item.isSection() || item.isSectionCover()) {
                    if (item.section != null && item.section.socialId != null) {
                        itemsById.put(item.section.socialId, item.section);
                        ids.add(item.section.socialId);
                    }
                } else {
                    itemsById.put(item.getItemActivityId(), item);
                    ids.add(item.getItemActivityId());
                }
            }
            // Cross posts are checked even when the parent item itself was not eligible, since
            // this block sits outside the parent's condition.
            if (item.crossPosts != null && item.crossPosts.size() > 0) {
                for (FeedItem crossPost : item.crossPosts) {
                    if (crossPost.canFetchActivity() && crossPost.shouldFetchActivity(now)) {
                        itemsById.put(crossPost.getItemActivityId(), crossPost);
                        ids.add(crossPost.getItemActivityId());
                    }
                }
            }
        }

        manager.fetchActivityForIds(ids, new FlipboardManagerClosure5(this, itemsById, callback, ids));
    }

    /**
     * Chooses among three sources: an empty result when every id is already known, the local cache
     * when offline or on demand-only mobile data, or a network ActivityRequest otherwise. All
     * paths reply through callback, which must be non-null.
     */
    public final void fetchActivityForIds(List<String> ids, final ResponseCallback callback) {
        final CommentaryCache cache = this.commentaryCache;
        List<String> idsToFetch = null;
        for (String id : ids) {
            // ids already being fetched are skipped
            if (id != null && !id.startsWith("synthetic") && cache.commentaries.putIfAbsent(id, id) == null) {
                if (idsToFetch == null) {
                    idsToFetch = new ArrayList<>();
                }
                idsToFetch.add(id);
            }
        }
        CommentaryCache.LOG.debug("%d of %d ids need fetching", Integer.valueOf(idsToFetch == null ? -1 : idsToFetch.size()),
                Integer.valueOf(ids.size()));
        // No new ids: the callback gets an empty result synchronously, on the calling thread.
        if (idsToFetch == null) {
            CommentaryResult result = new CommentaryResult();
            result.items = new ArrayList<>();
            callback.notifySuccess(result);
        } else if (!NetworkManager.instance.isOnline()) {
            CommentaryCache.LOG.debug("not fetching activity for %,d items, no connection", Integer.valueOf(idsToFetch.size()));
            cache.loadCommentaries(idsToFetch, new CommentaryCacheCallback(cache, idsToFetch, callback));
        } else if (NetworkManager.instance.isOnDemandMobile()) {
            CommentaryCache.LOG.debug("not fetching activity for %,d items, no wifi", Integer.valueOf(idsToFetch.size()));
            cache.loadCommentaries(idsToFetch, new CommentaryCacheCallback(cache, idsToFetch, callback));
        } else {
            int size = idsToFetch.size();
            CommentaryCache.LOG.debug("fetching activity for %,d items", Integer.valueOf(size));
            User user = instance.currentUser;
            Flap flap = instance.getFlap();
            new ActivityRequest(flap, user).configure(idsToFetch, new CommentaryCacheCallback(cache, idsToFetch, callback));
        }
    }

    /**
     * Builds the same id-to-target map as fetchActivity but from items flagged canFetchCommentary,
     * then requests commentary from the social commentary endpoint. An empty list returns without
     * calling the callback; a null list throws.
     */
    public final void fetchCommentary(List<FeedItem> items, final ResponseCallback callback) {
        if (items.size() == 0) {
            return;
        }

        final Map<String, Object> itemsById = new HashMap<String, Object>();
        List<String> ids = new ArrayList<String>();
        for (FeedItem item : items) {
            if (item.canFetchCommentary) {
                itemsById.put(item.getItemActivityId(), item);
                ids.add(item.getItemActivityId());
                // A section item also adds its section's social id, so commentary for the section
                // object is fetched in the same request.
                if (item.isSection() && item.section != null && item.section.socialId != null) {
                    itemsById.put(item.section.socialId, item.section);
                    ids.add(item.section.socialId);
                }
                if (item.crossPosts != null && item.crossPosts.size() > 0) {
                    for (FeedItem crossPost : item.crossPosts) {
                        if (crossPost.canFetchCommentary) {
                            itemsById.put(crossPost.getItemActivityId(), crossPost);
                            ids.add(crossPost.getItemActivityId());
                        }
                    }
                }
            }
        }

        ResponseCallback commentaryCallback = new ResponseCallback() {
            @Override
            public void notifySuccess(Object commentaryResult) {
                // each item asked for takes its commentary as the server now holds it
                for (CommentaryResult.Item result : ((CommentaryResult) commentaryResult).items) {
                    ((HasCommentaryItem) itemsById.get(result.id)).setCommentary(result, false);
                }
                // The outer callback is optional here, unlike in fetchActivityForIds; the items
                // are updated whether or not it is set.
                if (callback != null) {
                    callback.notifySuccess(commentaryResult);
                }
            }

            @Override
            public void notifyFailure(String message) {
                if (callback != null) {
                    callback.notifyFailure(message);
                }
            }
        };
        new CommentaryRequest(this, currentUser).configure(ids, "/v1/social/commentary", commentaryCallback);
    }

    /*******************************************************************
     * ACCOUNTS
     *******************************************************************/
    public final FlapRequest createAccount(String password, String email, String realName, String image, String from, final Observer<FlipboardManager, CreateAccountMessage, Object> observer) {
        // Uses the current user and adapts the account-creation result to CreateAccountMessage
        // notifications for the observer.
        return createAccount(currentUser, password, email, realName, image, from, new FlipboardManagerClosure6(this, observer));
    }

    public final FlapRequest createFlipboardAccount(String token, String serviceKey, final Observer<FlipboardManager, CreateAccountMessage, Object> observer) {
        User user = instance.currentUser;
        SsoLogin request = new SsoLogin(this, user);
        request.callback = new FlipboardManagerClosure7(this, observer);
        request.service = "flipboard";
        request.token = token;
        // The from value defaults to the app's own service key when the caller passes no service
        // key.
        request.from = serviceKey == null ? "flipboard" : serviceKey;
        request.enqueue();
        return request;
    }

    /**
     * Creates an account of the app's own from the user's Facebook account (its Facebook user id).
     */
    public final FlapRequest createAccountWithFacebook(String serviceId, String from, final Observer<FlipboardManager, CreateAccountMessage, Object> observer) {
        // The request is enqueued right away; the returned request lets the caller keep a handle
        // on it.
        FacebookSsoRequest request = new FacebookSsoRequest(this, currentUser);
        request.callback = new FlipboardManagerClosure7(this, observer);
        request.serviceId = serviceId;
        request.from = from;
        request.enqueue();
        return request;
    }

    /**
     * Each branch builds the login request for one service key and enqueues it with a shared
     * callback. A service key that matches no branch does nothing: no request is sent and the
     * observer is never notified.
     */
    public final void createAccountForService(String service, String token, String apiServerUrl, String fromService, final Observer<FlipboardManager, CreateAccountMessage, Object> observer) {
        AbstractCallback callback = new FlipboardManagerClosure8(this, observer);
        if ("facebook".equals(service)) {
            User user = instance.currentUser;
            FacebookTokenRequest login = new FacebookTokenRequest(this, user);
            login.callback = callback;
            login.accessToken = token;
            login.from = fromService == null ? "flipboard" : fromService;
            login.enqueue();
        } else if ("googleplus".equals(service)) {
            User user = instance.currentUser;
            GooglePlusLogin login = new GooglePlusLogin(this, user);
            login.callback = callback;
            login.token = token;
            login.enqueue();
        } else if ("twitter".equals(service)) {
            User user = instance.currentUser;
            TwitterLogin login = new TwitterLogin(this, user);
            login.callback = callback;
            login.token = token;
            login.enqueue();
        } else if ("wechat".equals(service)) {
            User user = instance.currentUser;
            WeChatLogin login = new WeChatLogin(this, user);
            login.callback = callback;
            login.token = token;
            login.enqueue();
        } else if ("samsung".equals(service)) {
            SsoLogin login = new SsoLogin(this, instance.currentUser);
            login.callback = callback;
            login.token = token;
            login.service = service;
            login.apiServerUrl = apiServerUrl;
            login.from = fromService == null ? "flipboard" : fromService;
            login.enqueue();
        }
    }

    /**
     * Signs in with username and password. The observer gets SUCCEEDED once the new user's
     * sections are synced, SWITCHAROO when the server asks to sign in again without the current
     * account, or FAILED with the message to show.
     */
    public final FlapRequest login(String username, String password, boolean clearAccessToken, final Observer<FlipboardManager, LoginMessage, Object> observer) {
        User user = currentUser;
        // The current user is captured once, so a user switch during the request does not change
        // which user the login applies to.
        return new PasswordLoginRequest(this, user).login(username, password, clearAccessToken, new FlipboardManager$10(this, observer));
    }

    /**
     * Connects a service account, signed in with the service's token, to the current user.
     */
    public final FlapRequest loginToService(String service, String token, FlapCallback<UserInfo> callback) {
        // One service key signs in through the login endpoint; every other key connects to the
        // current account through the connect endpoint.
        String path = "facebook".equals(service) ? "/v1/flipboard/loginWithSSOWithToken" : "/v1/flipboard/connectWithSSOWithToken";
        return new TokenLoginRequest(this, currentUser).login(service, token, null, path, callback);
    }

    /**
     * Accounts are synced onto the new User before setUser publishes it, so the RESET_SECTIONS
     * observers see a user that already has its accounts; the listener added last reports the
     * login result to loginObserver.
     */
    public final void switchToUser(UserInfo userInfo, final Observer<FlipboardManager, LoginMessage, Object> loginObserver) {
        String userId = String.valueOf(userInfo.userid);
        User userData = new User(userId);
        userData.syncAccounts(userInfo.myServices, userInfo.myReadLaterServices);
        setUser(userData);
        userData.fetchMagazines();
        userData.addListener(new FlipboardManager$11(this, loginObserver));
    }

    /**
     * Gets or creates the watcher for name and registers the listener once. When the file is
     * already ready, the listener is called right away on the calling thread with fromMemory
     * false. A null listener just ensures the watcher exists.
     */
    public final RemoteFileWatcher requestFile(String name, RemoteFileListener listener) {
        RemoteFileWatcher entry;
        // The lookup and insert are done under one lock so two callers cannot create two watchers
        // for the same name.
        synchronized (cacheEntries) {
            entry = cacheEntries.get(name);
            if (entry == null) {
                entry = new RemoteFileWatcher(name);
                cacheEntries.put(name, entry);
            }
        }
        if (listener != null) {
            // Registering the same listener twice is ignored, so repeated calls do not deliver
            // twice on later updates.
            if (!entry.listeners.contains(listener)) {
                entry.listeners.add(listener);
            }

            if (entry.ready) {
                try {
                    byte[] data = entry.readContent();
                    if (data != null) {
                        // setReady is called again only after content was actually read.
                        entry.setReady(true);
                        listener.onFileLoaded(entry.fileName, data, false);
                    } else {
                        // A ready watcher without readable content reports a failure naming the
                        // file.
                        listener.onLoadFailed("missing local file for: " + entry.fileName);
                    }
                } catch (IOException e) {
                    // A read error drops the local copy; this listener is not told and waits for
                    // the next fetch.
                    entry.removeLocalCopy(e);
                }
            }
        }
        return entry;
    }

    /**
     * Same get-or-create as requestFile without attaching a listener; loadConfigSettings uses it
     * to force a refetch.
     */
    public final RemoteFileWatcher getFileEntry(String fileName) {
        synchronized (cacheEntries) {
            RemoteFileWatcher entry = cacheEntries.get(fileName);
            if (entry == null) {
                entry = new RemoteFileWatcher(fileName);
                cacheEntries.put(fileName, entry);
            }
            return entry;
        }
    }

    public final File getFilesDirectory() {
        return filesDirectory;
    }

    /**
     * The prompt to sign in again was closed without signing in.
     */
    static void dismissLoginDialog(FlipboardManager manager) {
        // Clearing the flag lets a later expired session ask the user to sign in again.
        manager.updateScheduled = false;
    }

    /**
     * Created on first call under the files directory and reused afterwards.
     */
    public final File getSharedDirectory() {
        if (sharedDirectory == null) {
            sharedDirectory = new File(filesDirectory, "shared");
            if (!sharedDirectory.exists()) {
                sharedDirectory.mkdirs();
            }
        }
        return sharedDirectory;
    }

    /**
     * Finds the service in the user's regular accounts first, and in the read-later accounts only
     * when no regular match exists and myServices is non-null. A match adds the account and
     * notifies the observer; without a match the observer is never called. The return value is
     * always null.
     */
    public final Section createSectionForUser(String serviceName, UserInfo userInfo, String magazineKey, Observer<FlipboardManager, Section, Object> observer) {
        log.debug("LOGIN USER INFO: %s", userInfo);
        UserService matchedService = null;
        boolean isReadLaterService = false;

        if (userInfo.myServices != null) {
            for (UserService service : userInfo.myServices) {
                if (service.service != null && service.service.equals(serviceName)) {
                    matchedService = service;
                    break;
                }
            }

            if (matchedService == null && userInfo.myReadLaterServices != null) {
                // Reached only when myServices is not null. A null myReadLaterServices is
                // skipped.
                for (UserService service : userInfo.myReadLaterServices) {
                    if (service.service != null && service.service.equals(serviceName)) {
                        matchedService = service;
                        isReadLaterService = true;
                        break;
                    }
                }
            }
        }

        if (matchedService != null) {
            currentUser.addAccount(new Account(matchedService, isReadLaterService));
            // The observer gets null for read-later accounts and for services whose config says
            // they cannot be read; otherwise it gets the section that was added or moved for
            // magazineKey.
            observer.onNotify(this,
                    isReadLaterService ? null
                    : getConfigService(matchedService.service) != null && !getConfigService(matchedService.service).canRead ? null
                    : currentUser.addOrMoveSection(new Section(matchedService), magazineKey),
                    null);
        }
        return null;
    }

    /**
     * Does nothing unless the current user has an account for the service. Otherwise it removes
     * the account and its sections, clears per-service settings, tells the server, broadcasts the
     * sync change and reloads the remaining sections of that service.
     */
    public final void logoutService(String serviceName) {
        Account account = currentUser.getAccountByService(serviceName);
        if (account != null) {
            currentUser.removeAccounts(Collections.singletonList(account));
            currentUser.removeServiceSections(serviceName);
            // The settings class name capitalises the first letter of the service name: "news"
            // becomes "flipboard.settings.News". An empty service name makes substring throw.
            String key = Format.format("flipboard.settings.%s%s", serviceName.substring(0, 1).toUpperCase(), serviceName.substring(1));
            try {
                // Services without a settings class throw ClassNotFoundException, which is ignored
                // because there is nothing to clear.
                Settings.getPrefsFor(Class.forName(key)).edit().clear().apply();
            } catch (ClassNotFoundException ignored) {
            }
            Flap flap = getFlap();
            User user = currentUser;
            // The removal request runs without a callback, so its outcome is not reported here.
            RemoveServiceRequest request = new RemoveServiceRequest(flap, user);
            request.service = serviceName;
            request.callback = null;
            request.perform();
            FlipboardUtil.broadcastUserSyncChange(manager.currentUser.userId, manager.tuuid, serviceName, true);
            for (Section section : manager.currentUser.sections) {
                if (section.tocSection.service.equals(serviceName)) {
                    section.loadItemsWithCallback(true, null, null);
                }
            }
        }
    }

    /**
     * Broadcasts a sync change, finishes the activity, asks the other screens to quit, switches to
     * the anonymous user, marks first launch, then starts the first-launch screen in a new task.
     * The flag is needed because the application context cannot start an activity otherwise.
     */
    public final void restartApp(FlipboardActivity activity) {
        Context activityContext = activity;
        FlipboardUtil.broadcastUserSyncChange(manager.currentUser.userId, manager.tuuid, "flipboard", true);
        if (activity != null) {
            activity.finish();
        }
        sendQuitBroadcast();
        switchToAnonymousUser();
        setFirstLaunch();
        // With a null activity the stored context is used to build the intent.
        Intent firstLaunchIntent = NavigationHelper.firstLaunchIntent(activity == null ? context : activityContext);
        firstLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(firstLaunchIntent);
    }

    /**
     * A pending callback gets null and is cleared even if it throws. Without one, the pending
     * activity name is cleared on the main thread instead.
     */
    public final void finishPending() {
        if (pendingCallback != null) {
            try {
                pendingCallback.accept(null);
            } finally {
                pendingCallback = null;
            }
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    pendingActivityName = null;
                }
            });
        }
    }

    /**
     * Other screens are told to close through the quit action broadcast.
     */
    public final void sendQuitBroadcast() {
        Intent intent = new Intent();
        intent.setAction("flipboard.app.QUIT");
        context.sendBroadcast(intent);
    }

    /**
     * The item and sidebar caches are emptied before setUser, so the anonymous user never sees the
     * previous user's cached items; any accounts on the new object are removed first.
     */
    public final void switchToAnonymousUser() {
        User anonymousUser = new User("0");
        CommonUtils.deleteContents(SectionItemCache.getItemCache().dir);
        CommonUtils.deleteContents(SectionItemCache.getSidebarCache().dir);
        anonymousUser.addListener(null);
        anonymousUser.removeAccounts(new ArrayList<Account>(anonymousUser.accountsByService.values()));
        anonymousUser.accountsByService.clear();
        setUser(anonymousUser);
    }

    /**
     * Re-installing the same User object only re-registers push and resets sections. A different
     * user clears and saves the tokens, cancels the old user's requests when the uid differs,
     * re-registers push, and observes the new user. Every path then refreshes tuuid and persists
     * uid, udid and tuuid when they changed.
     */
    public final void setUser(User user) {
        if (currentUser == null) {
            log.info("Setting user: %s", user);
        }
        if (currentUser == user) {
            log.info("User uid changed: %s", user);
            pushRegistrar.onUserLogin(user);
            notifySectionsReset();
        } else {
            log.info("Switching user from %s to %s", currentUser, user);
            boolean sameUid;
            if (currentUser != null) {
                final User previousUser = currentUser;
                // A different User object can still carry the same uid, for example after a
                // reload; the teardown below then runs only for the tokens.
                sameUid = previousUser.userId.equals(user.userId);
                accessToken = null;
                refreshToken = null;
                // Runs while currentUser still points at the previous user, so the cleared tokens
                // are written into the previous user's account before the swap.
                saveAccessTokens();
                if (!sameUid) {
                    // Requests made for the old user are cancelled so their results do not land on
                    // the new one.
                    cancelUserRequests(previousUser);
                    if (previousUser.hasUserId()) {
                        // A user with a real id gets one last transaction before it is dropped; an
                        // anonymous user is only logged 500 ms later on the background-tasks
                        // thread.
                        previousUser.flipboardManager.runInTransaction("User:oneLastSyncThenDelete", new DatabaseHandler() {
                            @Override
                            public void initTables() {
                            }
                        });
                    } else {
                        postToHandlerDelayed(500, new Runnable() {
                            @Override
                            public void run() {
                                log.info("dropped user %s", previousUser);
                            }
                        });
                    }
                    pushRegistrar.onUserLogout(previousUser);
                }
            } else {
                // The first user set, from the constructor, counts as the same uid, so push login
                // here happens only when push is unsupported; the constructor posts its own
                // onUserLogin.
                sameUid = true;
            }

            currentUser = user;
            // Push login is redone when the uid changed, and also whenever push is unsupported.
            if (!sameUid || !pushRegistrar.isSupported(context)) {
                pushRegistrar.onUserLogin(currentUser);
            }
            notifySectionsReset();
            user.addObserver(new FlipboardManager$17(this));
        }

        SharedPreferences prefs = getUidPrefs();

        // a new TUUID is needed when there is none, or when an anonymous user replaces a saved one
        boolean generateTuuid = tuuid == null
                || ("0".equals(currentUser.userId) && !"0".equals(prefs.getString("uid", null)));
        // With a saved uid "123" and a new anonymous user "0", a fresh tuuid is generated; if the
        // saved uid is already "0", the existing tuuid is kept.
        if (generateTuuid) {
            tuuid = UUID.randomUUID().toString();
            Log.main.debug("generating a new TUUID: %s", tuuid);
        }

        String loadedUid = prefs.getString("uid", null);
        String loadedUdid = prefs.getString("udid", null);
        String loadedTuuid = prefs.getString("tuuid", null);

        // Any missing or different value among the three triggers the save, broadcast and dirty
        // flag; when all match, nothing is written.
        if (loadedUid == null
                || !loadedUid.equals(currentUser.userId)
                || loadedUdid == null
                || !loadedUdid.equals(udid)
                || loadedTuuid == null
                || !loadedTuuid.equals(tuuid)) {
            prefs.edit().putString("uid", currentUser.userId).putString("udid", udid).putString("tuuid", tuuid).apply();
            FlipboardUtil.broadcastUserSyncChange(currentUser.userId, tuuid, null, false);
            // The sync flag is saved to the settings preferences, not to uid-prefs.
            prefs.edit().putBoolean("sync_sstream_account", true).apply();
        }
        log.debug("saved uid=%s udid=%s tuuid=%s", prefs.getString("uid", null), prefs.getString("udid", null), prefs.getString("tuuid", null));
    }

    private void notifySectionsReset() {
        messageBus.notifyObservers(SectionsAndAccountMessage.RESET_SECTIONS, currentUser.sections);
    }

    public final void notifyAccountUpdated() {
        messageBus.notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, currentUser);
    }

    final void notifySomeSectionsNeedUpdating(boolean appResume) {
        messageBus.notifyObservers(SectionsAndAccountMessage.SOME_SECTIONS_NEED_UPDATING, appResume);
    }

    /**
     * The anonymous user "0" has nothing to sync; other users get one transaction per table name,
     * in the listed order.
     */
    final void fetchUserSyncData(User user) {
        if (!user.userId.equals("0")) {
            String[] tables = {"sections", "accounts", "userstate", "magazines"};
            for (int i = 0; i < 4; i++) {
                runInTransactionWithOption(tables[i], false, new DatabaseHandler() {
                    @Override
                    public void initTables() {
                    }
                });
            }
        }
    }

    public final User getCurrentUser() {
        return currentUser;
    }

    /**
     * Works in two stages: when apiClientId is unknown it loads apiClients.json and calls itself
     * once the id is present, then requests the token with that id. A load that succeeds without
     * an id ends in a failure, so the recursion cannot loop.
     */
    public final void requestApiToken(final FlapCallback<FLObject> callback) {
        if (this.apiClientId == null) {
            Log.logApi(Log.Level.DEBUG, "apiClientId is empty. Request api client id");
            fetchApiClients(new FlapCallback<FLObject>() {
                @Override
                public void notifySuccess(FLObject result) {
                    if (apiClientId != null) {
                        requestApiToken(callback);
                    } else {
                        callback.notifyFailure("api client id is empty");
                    }
                }

                @Override
                public void notifyFailure(String message) {
                    callback.notifyFailure(message);
                }
            });
        } else {
            Log.logApi(Log.Level.DEBUG, "Request API token from flap");
            User user = currentUser;
            String clientId = this.apiClientId;
            FlapCallback<FLObject> tokenCallback = new FlapCallback<FLObject>() {
                @Override
                public void notifySuccess(FLObject result) {
                    callback.notifySuccess(result);
                }

                @Override
                public void notifyFailure(String message) {
                    callback.notifyFailure(message);
                }
            };
            // The token request uses the user captured above, even if the current user changes
            // before it completes.
            new ApiTokenRequest(this, user).requestApiToken(clientId, tokenCallback);
        }
    }

    /**
     * Only the current user's own-service account is updated; with no user or no such account,
     * nothing is saved or broadcast.
     */
    final void saveAccessTokens() {
        if (currentUser != null) {
            Account account = currentUser.getAccountByService("flipboard");
            if (account != null) {
                // The manager's token fields are copied as they are, so null tokens are written
                // when setUser has just cleared them.
                account.meta.accessToken = accessToken;
                account.meta.refreshToken = refreshToken;
                account.notifyMetaModified();
                // force the sync right now
                FlipboardUtil.broadcastUserSyncChange(manager.currentUser.userId, manager.tuuid, "flipboard", false);
            }
        }
    }

    /**
     * The upload runs for the current user at the time of the call.
     */
    public final void uploadData(byte[] data, String mimeType, FlapCallback<FLObject> callback) {
        User user = currentUser;
        new ImageUploadTask(this, user).uploadImage(data, mimeType, callback);
    }

    public static String addChinaLocale(String url) {
        // for the China app, share links get &locale=cn or ?locale=cn
        if (isChinaBuild && url.contains("share.example")) {
            // A URL that already has a query gets "&locale=cn" appended; one without gets
            // "?locale=cn".
            if (url.contains("?")) {
                url = url + "&locale=cn";
            } else {
                url = url + "?locale=cn";
            }
        }
        return url;
    }

    public final void fetchInitialData(FlapCallback<FLObject> callback) {
        User user = currentUser;
        // The reserve request runs for the current user at the time of the call.
        new ReserveUrlRequest(this, user).reserve(callback);
    }

    /**
     * The manager is its own Flap, so this returns the singleton itself.
     */
    public final synchronized Flap getFlap() {
        return this;
    }

    /**
     * Before the config is applied, every call returns a new default ConfigSetting, so changes
     * made to that object are not kept.
     */
    public final ConfigSetting getConfigSetting() {
        if (!configLoaded) {
            Log.main.debug("Config settings not loaded: creating null settings: %t", Integer.valueOf(1));
            return new ConfigSetting();
        }
        return configSetting;
    }

    /**
     * Forces a fresh download of config.json and blocks the calling thread until it is ready, then
     * returns the resulting settings. While the data-use dialog is pending, no download happens
     * and the current settings are returned.
     */
    public final ConfigSetting loadConfigSettings() {
        if (!shouldShowDataUseDialog) {
            boolean wasPaused = NetworkManager.instance.isPaused();
            NetworkManager.instance.refresh();
            RemoteFileWatcher entry = getFileEntry("config.json");
            // Clearing the ready flag first makes waitUntilReady wait for the new fetch rather
            // than return on old data.
            entry.setReady(false);
            entry.fetch(true);
            try {
                // An interrupt ends the wait early; the method still returns whatever settings are
                // loaded.
                entry.waitUntilReady();
            } catch (InterruptedException e) {
                Log.main.warning("%-e", e);
            }
            // The network is paused again when it was paused before and the app is still in the
            // background, so the forced refresh does not leave it running.
            if (wasPaused && !AppStateHelper.getInstance().isInForeground()) {
                NetworkManager.instance.pause();
            }
        }
        return instance.getConfigSetting();
    }

    /**
     * The config.json just parsed into configSetting is in use from now on.
     */
    static void applyConfig(FlipboardManager manager) {
        // From here getConfigSetting returns configSetting instead of defaults.
        manager.configLoaded = true;
    }

    public final boolean isConfigLoaded() {
        return configLoaded;
    }

    public final boolean hasConfigSetting() {
        return configSetting != null;
    }

    /**
     * Sends a magazine's new title and description to editMagazine, off the main thread. The
     * callers name no magazine, so no target is sent; the callback gets the server's answer.
     */
    public final void updateMagazine(User user, String title, String description, final FlapCallback<FLObject> callback) {
        final String url = createUrl("/v1/curator/editMagazine", user, "key", "title", "key", "description", "value", title, "value", description);
        // The request runs on backgroundExecutor; the label only shows up in the debug timing
        // warning.
        runInBackground("updateMagazine", new Runnable() {
            @Override
            public void run() {
                sendObjectRequest(callback, url);
            }
        });
    }

    /**
     * Adds any notification setting listed in the config that the user does not have yet, using
     * the config default, which is true when unspecified. If every existing user setting is false,
     * new ones are added as false. The user is updated only when something was added.
     */
    public final void updatePushNotificationSettings(User user) {
        if (configSetting != null && user != null) {
            List<String> settingKeys = configSetting.PushNotificationSettings;
            FLObject configDefaults = instance.getConfigSetting().PushNotificationSettingsDefaults;
            FLObject defaults = configDefaults == null ? new FLObject() : configDefaults;
            // A null key list gives zero defaults, so nothing is added.
            int count = settingKeys != null ? settingKeys.size() : 0;
            ArrayList<Pair<String, Boolean>> defaultValues = new ArrayList<>(count);
            if (settingKeys != null) {
                for (String key : settingKeys) {
                    defaultValues.add(new Pair<>(key, Boolean.valueOf(defaults.getBoolean(key, true))));
                }
            }
            FLObject userSettings = user.getPushNotificationSettings();
            if (userSettings == null) {
                userSettings = new FLObject();
            }
            // new settings are turned off when the user has turned off all existing ones
            boolean allDisabled = false;
            // The loop stops at the first setting that is not false. {a:false} leaves allDisabled
            // true, {a:false, b:true} ends with false, and an empty map never enters the loop, so
            // allDisabled stays false.
            for (Map.Entry entry : userSettings.entrySet()) {
                allDisabled = entry.getValue().equals(false);
                if (!allDisabled) {
                    break;
                }
            }
            boolean changed = false;
            for (Pair<String, Boolean> pair : defaultValues) {
                if (!userSettings.has(pair.first)) {
                    // With keys [a, b, c], config defaults {c:false} and user settings {a:true}: b
                    // is added as true and c as false; with user settings {a:false}, b and c are
                    // both added as false.
                    userSettings.put(pair.first, !allDisabled && pair.second);
                    changed = true;
                }
            }
            if (changed) {
                user.updatePushNotificationSettings(userSettings);
            }
        }
    }

    /**
     * In the build that is both the China build and the store build, three service ids are
     * dropped; otherwise the list passed in is returned unchanged.
     */
    public static List<ConfigService> filterServices(List<ConfigService> services) {
        if (isChinaBuild && isSamsungStore) {
            List<ConfigService> filtered = new ArrayList<>();
            for (ConfigService service : services) {
                if (!service.id.equals("googlereader") && !service.id.equals("linkedin")
                        && !service.id.equals("instagram")) {
                    filtered.add(service);
                    continue;
                }
                log.debug("ignoring service %s", service.id);
            }
            services = filtered;
        }
        return services;
    }

    public final boolean hasConfigService(String service) {
        return service != null && serviceMap.containsKey(service);
    }

    /**
     * Never returns null: a null name falls back to the app's own service key with an error log,
     * and an unknown name gets a new ConfigService that carries only its id and is not added to
     * serviceMap.
     */
    public final ConfigService getConfigService(String service) {
        if (service == null) {
            log.error("null service provided for getConfigService");
            service = "flipboard";
        }
        ConfigService configService = serviceMap.get(service);
        if (configService == null) {
            configService = new ConfigService();
            configService.id = service;
        }
        return configService;
    }

    /**
     * Lists each configured service that has an account for the current user; the order follows
     * serviceMap, which a ConcurrentHashMap does not define.
     */
    public final List<ConfigService> getLoggedInServices() {
        List<ConfigService> out = new ArrayList<ConfigService>();
        if (currentUser != null && serviceMap != null) {
            for (ConfigService service : serviceMap.values()) {
                if (currentUser.getAccountByService(service.id) != null) {
                    out.add(service);
                }
            }
        } else {
            log.error("User == null || serviceMap == null while trying to get logged in services");
        }

        return out;
    }

    /**
     * Keeps the accounts of logged-in services that allow composing, then reverses the list; since
     * the source order is the map's undefined order, the resulting order is not stable.
     */
    public final List<Account> getComposableAccounts() {
        List<Account> out = new ArrayList<>();
        for (ConfigService service : getLoggedInServices()) {
            Account account = currentUser.getAccountByService(service.id);
            if (account != null && service.canCompose) {
                out.add(account);
            }
        }

        Collections.reverse(out);
        return out;
    }

    /**
     * Returns the dynamic string for the key, or the key itself when no dynamic strings are loaded.
     */
    public final String getDynamicString(String key) {
        if (key == null) {
            return null;
        }
        // A local copy reads the volatile field once, so a reload between the check and the lookup
        // cannot swap objects.
        FLObject strings = dynamicStrings;
        if (strings != null) {
            key = strings.getString(key);
        }
        return key;
    }

    /**
     * Loads apiClients.json and reads the client id for the stage, chosen by whether the API
     * library is installed. If the file is already cached, the callback runs before this method
     * returns.
     */
    public final void fetchApiClients(final FlapCallback<FLObject> callback) {
        final String stage = FlipboardUtil.isApiLibraryInstalled() ? "briefing" : "fdl";
        requestFile("apiClients.json", new RemoteFileListener() {
            @Override
            public void onFileLoaded(String name, byte[] data, boolean fromMemory) {
                try {
                    FLObject clients = JsonUtils.fromJson(new ByteArrayInputStream(data), FLObject.class);
                    // A parse failure is only logged; success is then decided by whatever
                    // apiClientId already holds.
                    apiClientId = clients.getString(stage);
                } catch (RuntimeException e) {
                    log.warning("%-e", e);
                }
                if (apiClientId != null) {
                    callback.notifySuccess(new FLObject());
                } else {
                    callback.notifyFailure("api client id is empty");
                }
            }

            @Override
            public void onLoadFailed(String error) {
                callback.notifyFailure(error);
            }

            @Override
            public void onMaintenance(String message) {
                callback.notifyFailure(message);
            }
        });
    }

    /**
     * Created on first call with the application instance; stays null when audio is disabled.
     */
    public final FLAudioManager getAudioManager() {
        if (audioEnabled && audioManager == null) {
            audioManager = new FLAudioManager(FlipboardApplication.instance);
        }
        return audioManager;
    }

    /**
     * A missing or unreadable asset is logged and gives null instead of an exception.
     */
    private static <C> C loadJsonAsset(Context context, String fileName, Class<C> classToDeserialize) {
        C out;
        try {
            out = JsonUtils.fromJson(context.getAssets().open(fileName), classToDeserialize);
        } catch (IOException e) {
            log.warning("%-e", e);
            out = null;
        }
        return out;
    }

    public final ConfigFirstLaunch getFirstLaunchConfig() {
        ConfigFirstLaunch out = loadJsonAsset(context, context.getString(flipboard.app.R.string.asset_prefix) + "firstLaunchSections.json", ConfigFirstLaunch.class);
        // The locale-specific asset prefix from resources is tried first, then the unprefixed
        // asset.
        return out == null ? loadJsonAsset(context, "firstLaunchSections.json", ConfigFirstLaunch.class) : out;
    }

    public final FirstLaunchPublisherMagazines getFirstLaunchPublisherMagazines() {
        return loadJsonAsset(context, "first_launch_publisher_magazines.json", FirstLaunchPublisherMagazines.class);
    }

    /**
     * en_GB reads en-rGB/first-launch-topic-info.json; a locale without a prefix reads the plain
     * asset directly. If the prefixed asset is missing, the plain one is read, and a failure there
     * is thrown to the caller.
     */
    public final FirstLaunchTopicInfo getFirstLaunchTopicInfo() throws IOException {
        String locale = Locale.getDefault().toString();
        String prefix = localePrefixes.containsKey(locale) ? localePrefixes.get(locale) : "";
        FirstLaunchTopicInfo out;
        try {
            out = JsonUtils.fromJson(context.getAssets().open(prefix + "first-launch-topic-info.json"), FirstLaunchTopicInfo.class);
        } catch (IOException e) {
            out = JsonUtils.fromJson(context.getAssets().open("first-launch-topic-info.json"), FirstLaunchTopicInfo.class);
        }
        return out;
    }

    /**
     * Never shows in the China build. Each configured list is applied only when present, and any
     * failing check hides the picker. With locales [en_US, en_GB], a device locale of fr_FR hides
     * it; with no lists configured, the picker shows.
     */
    public final boolean shouldShowTopicPicker() {
        if (isChinaBuild) {
            return false;
        }
        List<String> configLocales = getConfigSetting().TopicLocales;
        List<String> configLanguageCodes = getConfigSetting().TopicLanguageCodes;
        List<String> configCountryCodes = getConfigSetting().TopicCountryCodes;
        boolean showPicker = true;
        String userLocale = Locale.getDefault().toString();
        if (configLocales != null && userLocale != null) {
            showPicker = configLocales.contains(userLocale);
        }
        String userLanguage = Locale.getDefault().getLanguage();
        if (showPicker && configLanguageCodes != null && userLanguage != null) {
            showPicker = configLanguageCodes.contains(userLanguage);
        }
        String countryCode = Locale.getDefault().getCountry();
        if (showPicker && configCountryCodes != null && countryCode != null) {
            showPicker = configCountryCodes.contains(countryCode);
        }
        return showPicker;
    }

    public final void runInTransaction(String tableName, DatabaseHandler handler) {
        runInTransactionWithOption(tableName, false, handler);
    }

    public final void runInTransaction(String tableName, DatabaseHandler.Transaction transaction) {
        runInTransactionWithOption(tableName, false, transaction);
    }

    /**
     * Adapts a Transaction to a DatabaseHandler. Inside initTables, database resolves to the
     * handler's own field, which is set just before initTables runs.
     */
    public final void runInTransactionWithOption(String tableName, boolean ignoreMainThreadWarning, final DatabaseHandler.Transaction transaction) {
        runInTransactionWithOption(tableName, ignoreMainThreadWarning, new DatabaseHandler() {
            @Override
            public void initTables() {
                transaction.run(database);
            }
        });
    }

    /**
     * All transactions go through here. Main-thread use is only logged, not prevented. The handler
     * gets the database and table name, and the transaction commits only when initTables returns
     * normally; an exception rolls it back and propagates after the cursor is closed.
     */
    public final void runInTransactionWithOption(String tableName, boolean ignoreMainThreadWarning, DatabaseHandler databaseHandler) {
        if (!ignoreMainThreadWarning && instance.isOnMainThread()) {
            String message = "Database table " + tableName + " is being accessed on the main thread when it shouldn't be";
            log.critical(message);
        }
        SQLiteDatabase database;
        // Opening the database is retried once; a second SQLiteException propagates to the caller.
        try {
            database = getDatabase();
        } catch (SQLiteException e) {
            // one retry
            database = getDatabase();
        }
        databaseHandler.database = database;
        databaseHandler.tableName = tableName;
        // beginTransaction comes before the try so endTransaction only runs for a transaction that
        // actually started.
        database.beginTransaction();
        try {
            databaseHandler.initTables();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            databaseHandler.closeCursor();
        }
    }

    /**
     * Synchronized so concurrent first calls open a single database; later calls return the cached
     * one.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (database != null) {
            return database;
        }

        database = new ContentDatabaseHelper(context).getWritableDatabase();
        return database;
    }

    /**
     * Cancels any scheduled network pause; the first activity to resume (active count 0) triggers
     * the foreground notification, which is sent before the count is incremented.
     */
    public final synchronized void onActivityResumed(FlipboardActivity activity) {
        currentActivity = activity;
        cancelBackgroundTask();
        AppStateHelper helper = AppStateHelper.getInstance();
        if (helper.activeCount == 0) {
            helper.notifyObservers(AppStateHelper.Message.FOREGROUNDED, activity);
        }
        helper.activeCount++;
    }

    private void cancelBackgroundTask() {
        if (pauseNetworkTask != null) {
            pauseNetworkTask.cancel();
            pauseNetworkTask = null;
        }
    }

    public final synchronized void onActivityPaused(FlipboardActivity activity) {
        // A pause of a stale activity leaves currentActivity alone, since another activity may
        // already have resumed.
        if (activity == currentActivity) {
            currentActivity = null;
        }
        cancelBackgroundTask();
        // AppStateHelper decides from here whether the app went to the background.
        AppStateHelper.getInstance().onActivityStopped(activity);
    }

    /**
     * Runs on the shared timer. It acts only when the app is still in the background and the pause
     * task was not cancelled, then pauses the network and unbinds audio.
     */
    final synchronized void checkAppBackground() {
        if (!AppStateHelper.getInstance().isInForeground() && pauseNetworkTask != null) {
            FlipboardActivity.activitiesLog.info("last");
            pauseNetworkTask = null;
            NetworkManager.instance.pause();
            if (audioManager != null) {
                audioManager.unbind();
            }
        }
    }

    /**
     * Acts only when the config enables anonymous uploads, no upload is recorded in preferences,
     * and the first launch is finished.
     */
    public final void uploadAnonymousStats(final boolean firstActiveUse) {
        boolean hasUploadedAnonymousStats = preferences.getBoolean("has_uploaded_anymous_app_stats", false);
        if (getConfigSetting().EnableUploadAnonymousData && !hasUploadedAnonymousStats && !isFirstLaunch()) {
            runInBackground("appData", new Runnable() {
                @Override
                public void run() {
                    log.debug("collecting anonymous app data, first active use: %s", firstActiveUse);
                }
            });
        }
    }

    public final Section getCurrentSection() {
        FlipboardActivity activity = currentActivity;
        return activity != null ? activity.getCurrentSection() : null;
    }

    /**
     * Appends the standard query to the input and so assumes the input has no query yet, since the
     * query always starts with "?". A screen size of 5.46 inches is written as 5.5; userid is
     * added only for users with an id. A null input returns null.
     */
    public final String addStandardParameters(String input) {
        if (input == null) {
            return null;
        }

        User user = currentUser;
        StringBuilder buffer = new StringBuilder(128);
        buffer.append(input);

        // standard parameters
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String localeName = locale.toString();
        String languageParam = Flap.mapLanguage(language, localeName);
        buffer.append(Format.format("?udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f",
                manager.udid,
                manager.tuuid,
                FlipboardApplication.getAppVersion(),
                Strings.urlEncode(getDeviceName()),
                languageParam,
                localeName,
                Float.valueOf(FlipboardApplication.instance.getScreenSizeInches())));

        if (user.hasUserId()) {
            buffer.append("&userid=");
            buffer.append(user.userId);
        }
        if (isChinaBuild) {
            buffer.append("&variant=china");
        }
        return buffer.toString();
    }

    final SharedPreferences getUidPrefs() {
        return context.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);
    }

    public static void markItemsRead(Section section, List<FeedItem> items) {
        boolean markedAny = false;
        for (FeedItem item : items) {
            if (!item.isRead) {
                // Only unread items are passed on, and markedAny remembers whether a flush is
                // needed.
                instance.markItemRead(section, item);
                markedAny = true;
            }
        }
        if (markedAny) {
            // a null item sends the pending read items to the server
            instance.markItemRead(section, null);
        }
    }

    /**
     * Has two modes. An item marks it read locally and queues it; a null item flushes the queue to
     * the server for the section when online on a non-on-demand connection and no other flush is
     * running.
     */
    public final void markItemRead(final Section section, FeedItem item) {
        if (item != null) {
            // Items that cannot be read or are already read are ignored, so repeated marks queue
            // nothing.
            if (item.canRead && !item.isRead) {
                section.touch(true);
                item.isRead = true;
                pendingReadItems.put(item.id, item);
            }
        } else if (section != null && !pendingReadItems.isEmpty() && NetworkManager.instance.isOnline() && !NetworkManager.instance.isOnDemandMobile()) {
            // The compare-and-set lets a single flush run; a caller that loses just logs, and its
            // items stay queued for a later flush.
            if (!markingAsRead.compareAndSet(false, true)) {
                log.warning("letting somebody else mark as read!");
            } else {
                // The snapshot fixes what this request sends; items queued while it is in flight
                // stay in pendingReadItems.
                final Collection<FeedItem> items = new ArrayList<>(pendingReadItems.values());
                Flap flap = manager.getFlap();
                User user = currentUser;
                String remoteid = section.tocSection.remoteid;
                String service = section.tocSection.service;
                FlapCallback<FLObject> callback = new FlapCallback<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        for (FeedItem readItem : items) {
                            // Only the items that were sent are removed, so items marked during
                            // the request survive for the next flush.
                            pendingReadItems.remove(readItem.id);
                        }
                        markingAsRead.set(false);
                    }

                    @Override
                    public void notifyFailure(String message) {
                        // On failure nothing is removed, so the same items are sent again on the
                        // next flush.
                        markingAsRead.set(false);
                    }
                };
                if (items.size() > 0) {
                    new MarkReadRequest(flap, user).markRead(remoteid, service, items, callback);
                }
            }
        }
    }

    /**
     * First considers an update alert and returns once one is shown; otherwise decides whether the
     * rate prompt is due and, if so, sets the session flag. rate_time is shared by both paths, so
     * showing an update alert also delays the rate prompt.
     */
    public final void checkForUpdateOrRate(Activity activity) {
        int launchCount = FlipboardApplication.getLaunchCount();
        ConfigSetting configSetting = getConfigSetting();
        long nowMs = System.currentTimeMillis();
        long lastRateTime = preferences.getLong("rate_time", 0L);
        int updateAlerts = preferences.getInt("update_alert_count", 0);

        // A MaxUpdateAlerts of zero or less means no limit.
        boolean exceededUpdateAlertCount = configSetting.MaxUpdateAlerts > 0 && updateAlerts >= configSetting.MaxUpdateAlerts;
        long currentVersion = parseVersion(FlipboardApplication.getVersionName());

        // An update alert needs at least 86400000 ms (24 hours) since rate_time and more launches
        // than MinLaunchesToDisplayUpdate.
        if (!exceededUpdateAlertCount && lastRateTime < nowMs - 86400000L && launchCount > configSetting.MinLaunchesToDisplayUpdate) {
            String appLatestVersion = getConfigSetting().AppLatestVersion;
            if ((appLatestVersion != null && parseVersion(appLatestVersion) > currentVersion) || isUpdateRequired(currentVersion)) {
                // The alert count and time are saved before the dialog shows, so the limit holds
                // even if the dialog is dismissed.
                preferences.edit().putLong("rate_time", nowMs).putInt("update_alert_count", updateAlerts + 1).apply();
                showUpdateAlert(activity);
                return;
            }
        }

        boolean isHappyUser = UserEngagement.isHappyUser();
        boolean showRateMeDialog = configSetting != null && configSetting.AppRatingURL != null;

        if (showRateMeDialog) {
            String rateState = preferences.getString("rate_state", null);
            int rateStartup = preferences.getInt("rate_launch", 0);

            // previously rated? don't offer to rate again
            boolean previouslyRatedYesNo = rateState != null && (rateState.equals("no") || rateState.equals("yes"));
            // A yes or no answer, or reaching MaxTimesToDisplayRateMe, stops the prompt for good.
            if (previouslyRatedYesNo || instance.preferences.getInt("rate_me_shown_count", 0) >= getConfigSetting().MaxTimesToDisplayRateMe) {
                showRateMeDialog = false;
            } else if (lastRateTime == 0L) {
                showRateMeDialog = false;
                preferences.edit().putInt("rate_launch", FlipboardApplication.getLaunchCount())
                        .putLong("rate_time", nowMs)
                        .apply();
            } else if (rateState != null && rateState.equals("later")
                    && nowMs < (lastRateTime + (configSetting.MinTimeToDisplayRateMeAfterRateLater * 1000.0f))) {
                showRateMeDialog = false;
            } else if (nowMs < (lastRateTime + (configSetting.MinTimeToDisplayRateMe * 1000.0f))) {
                showRateMeDialog = false;
            } else if (launchCount < (configSetting.MinLaunchesToDisplayRateMe + rateStartup)) {
                showRateMeDialog = false;
            } else if (configSetting.DisplayRateMeOnlyIfHappyUser && !isHappyUser) {
                showRateMeDialog = false;
            }
        }

        if (showRateMeDialog) {
            SectionFragment.sessionFlag.set(true);
        }
    }

    /**
     * Builds the update dialog, required or optional, with a usage event that stays at success 0
     * unless the update button is pressed.
     */
    public final void showUpdateAlert(final Activity activity) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        long currentVersion = parseVersion(FlipboardApplication.getVersionName());
        final UsageEvent uEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
        uEvent.set(UsageEvent.CommonEventData.type, "update_app");
        uEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(0));

        fragment.listener = new DialogListenerAdapter() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                uEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(1));
                uEvent.submit();
                // The store page is opened for this app's own package name.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }

            @Override
            public void onNeutralClick(DialogFragment dialog) {
                uEvent.submit();
            }
        };
        fragment.setPositiveText(flipboard.app.R.string.update_button);
        String title;
        String message;
        // A required update gets no cancel button and is tagged as forced in the event.
        if (isUpdateRequired(currentVersion)) {
            title = getDynamicString(updateRequiredAlertTitleKey);
            message = getDynamicString(updateRequiredAlertMessageKey);
            uEvent.set(UsageEvent.CommonEventData.display_style, "forced");
        } else {
            title = getDynamicString(updateAlertTitleKey);
            message = getDynamicString(updateAlertMessageKey);
            fragment.setNeutralText(flipboard.app.R.string.cancel_button);
        }
        // The dialog is shown only when both texts resolve; the activity is cast to
        // FlipboardActivity to reach its fragment manager.
        if (title != null && message != null) {
            fragment.title = title;
            fragment.message = message;
            fragment.show(((FlipboardActivity) activity).getSupportFragmentManager(), "upgrade");
        }
    }

    /**
     * Required when the config's minimum version parses higher than the running version; with no
     * minimum, never.
     */
    private boolean isUpdateRequired(long currentVersion) {
        String minimumVersion = getConfigSetting().AppMinimumVersion;
        return minimumVersion != null && parseVersion(minimumVersion) > currentVersion;
    }

    /**
     * Turns a version like "3.2.1" into a number that can be compared, up to four parts.
     */
    public static long parseVersion(String versionString) {
        // Everything from the first character that is neither a digit nor a dot is cut off, so
        // "4.1.2-beta" becomes "4.1.2". "3.2.1" then gives 3·1000³ + 2·1000² + 1·1000 =
        // 3002001000; a fifth part is ignored, and a part of 1000 or more overlaps the next one.
        versionString = versionString.replaceFirst("[^0-9.].*$", "");
        StringTokenizer tokenizer = new StringTokenizer(versionString, ".");
        long version = 0L;
        for (int i = 3; tokenizer.hasMoreTokens() && i >= 0; i--) {
            version += (long) Integer.parseInt(tokenizer.nextToken()) * (long) Math.pow(1000.0, i);
        }
        return version;
    }

    /**
     * Created on first call and reused afterwards.
     */
    public final ContentDrawerHandler getContentDrawerHandler() {
        if (contentDrawerHandler == null) {
            contentDrawerHandler = new ContentDrawerHandler(context);
        }
        return contentDrawerHandler;
    }

    /**
     * The last edition flagged current wins; when none is flagged, currentEdition keeps its
     * previous value.
     */
    public final void setCurrentEdition(List<ConfigEdition> editions) {
        for (ConfigEdition edition : editions) {
            if (edition.currentEdition) {
                currentEdition = edition;
            }
        }
    }

    public static void logBreakpoint() {
        Log.main.warning("breakpoint!");
    }

    /**
     * Must run on the UI thread. Only server-provided subscription services can trigger the alert.
     * No account or no paid subscription gives the subscription message; a paid account without
     * full access, or force, gives the limited-access message. The dialog shows, and true is
     * returned, only for positive resource ids on a resumed activity.
     */
    public final boolean tryShowLimitedAccessAlert(FlipboardActivity activity, String service, boolean force, DialogListener listener) {
        FlipboardUtil.assertUiThread("FlipboardManager:tryShowLimitedAccessAlertForService");
        ConfigService configService = instance.getConfigService(service);
        int titleId;
        int messageId;
        if (configService.fromServer && configService.isSubscriptionService) {
            Account accountForService = currentUser.getAccountByService(service);
            if (accountForService == null || !accountForService.hasPaidSubscription()) {
                titleId = Account.getSubscriptionTitleRes(service);
                messageId = Account.getFreeUserLimitedMessageRes(service);
            } else if (!accountForService.hasFullAccess() || force) {
                titleId = Account.getLimitedAccessTitleRes(service, force);
                messageId = Account.getLimitedAccessMessageRes(service);
            } else {
                messageId = 0;
                titleId = 0;
            }
        } else {
            messageId = 0;
            titleId = 0;
        }
        if (titleId > 0 && messageId > 0 && activity.resumed) {
            SimpleDialogFragment dialogFragment = FlipboardActivity.createMessageDialog(titleId, messageId);
            dialogFragment.listener = listener;
            dialogFragment.show(activity.getSupportFragmentManager(), "limited_access");
            return true;
        }
        return false;
    }

    /**
     * Read from preferences once and cached; a preinstalled build without a stored version reports
     * "unknownBundle", so isFreshInstall treats it as installed.
     */
    public final String getInstalledVersion() {
        if (installedVersion == null) {
            installedVersion = preferences.getString("installed_version", null);
        }
        if (installedVersion == null && DisplayUtil.isPreinstalledBuild(context)) {
            installedVersion = "unknownBundle";
        }
        return installedVersion;
    }

    public static void noopInit() {
    }

    /**
     * Keeps the content size per orientation and recomputes the shared padding when that
     * orientation's size changes. Non-positive sizes are ignored. On a 1080x1920 screen, a
     * portrait content size of 1080x1794 gives widthPadding 0 and heightPadding 126.
     */
    public final void updateScreenSize(int width, int height, Context context) {
        if (width > 0 && height > 0) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // A new size is stored when either width or height differs from the stored
                // ones.
                if (this.landscapeWidth != width || this.landscapeHeight != height) {
                    this.landscapeWidth = width;
                    this.landscapeHeight = height;
                    this.widthPadding = DisplayUtil.getScreenWidth() - this.landscapeWidth;
                    this.heightPadding = DisplayUtil.getScreenHeight() - this.landscapeHeight;
                }
            } else if (this.portraitWidth != width || this.portraitHeight != height) {
                this.portraitWidth = width;
                this.portraitHeight = height;
                this.widthPadding = DisplayUtil.getScreenWidth() - this.portraitWidth;
                this.heightPadding = DisplayUtil.getScreenHeight() - this.portraitHeight;
            }
        }
    }

    public final void hideWidgetLogoHint() {
        preferences.edit().putBoolean("show_widget_logo_hint", false).apply();
    }

    public static boolean isMagazineDisabled() {
        // False for non-China builds
        return isChinaBuild && !instance.getConfigSetting().MagazineEnabled;
    }

    /**
     * Called from the constructor, where instance is already this object and isDebug still holds
     * its initial false, so the launcher query runs. Any exception counts as no internal package.
     */
    private boolean hasInternalPackage() {
        if (instance.isDebug) {
            return true;
        }
        try {
            PackageManager packageManager = FlipboardApplication.instance.getPackageManager();
            Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
            launcherIntent.addCategory("android.intent.category.LAUNCHER");
            // 128 is PackageManager.GET_META_DATA; any launcher activity whose package name
            // contains the internal marker counts.
            for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 128)) {
                if (info.activityInfo.applicationInfo.packageName.contains("flipboard.internal")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            if (isDebug) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The pin is joined to a fixed suffix, hashed with SHA-1, and compared with each configured
     * pin hash; no configured pins means no valid pin.
     */
    public static boolean isValidPin(String pin) {
        List<PinWrapper> pins = instance.getConfigSetting().Pins;
        if (pins != null) {
            String hashedPin = CommonUtils.sha1(pin + "60ba6fdadf028e9c923602e9934353277cda996f");
            for (PinWrapper wrapper : pins) {
                if (hashedPin.equals(wrapper.pin)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasValidPin() {
        String lastUsed = instance.preferences.getString("last_used", null);
        // Debug builds always pass; otherwise the last used pin must be stored and still match the
        // config.
        return FlipboardApplication.debugBuild || lastUsed != null && isValidPin(lastUsed);
    }

    /**
     * Each known remote file is refetched without forcing, but only while the network is not
     * paused, so connectivity changes in the background do not cause downloads.
     */
    final void refreshRemoteFilesIfActive() {
        if (!NetworkManager.instance.isPaused()) {
            synchronized (cacheEntries) {
                for (RemoteFileWatcher entry : cacheEntries.values()) {
                    entry.fetch(false);
                }
            }
        }
    }
}
