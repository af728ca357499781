/*
 * Shows one section's feed as pages in a flip view and keeps the pages in step as the feed loads,
 * refreshes and pages. Section items pass through lists of known, ungrouped and queued items.
 * addPages builds groups off the main thread and places each group with its page on the main
 * thread, so the entry at index i in groups and flip page i describe one page. Section messages
 * end in processNewItems, which either appends the items past the known ones or, on a reload,
 * queues the new list in front of the stale pages behind a gap that nukeOldPages later removes. Ad
 * callbacks add ad pages and ad items, and lifecycle callbacks pair the observers and the enter
 * and viewed usage events.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.abtest.ExperimentFlags;
import flipboard.abtest.Experiments;
import flipboard.activities.BaseVisibleFragment;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipComposeActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.HiddenDialogOnlyBottomSheetListener;
import flipboard.activities.MagazinePreferencesActivity;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.usage.ActionQueue;
import flipboard.usage.ItemUsage;
import flipboard.usage.UsageTracker;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.CancellableFlipTask;
import flipboard.app.flipping.ChildGenerator;
import flipboard.app.flipping.FlipChildView;
import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlipView2;
import flipboard.gui.ProgressToast;
import flipboard.gui.TextHost;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.hints.HintOverlayView;
import flipboard.gui.hints.HintTargetProvider;
import flipboard.gui.section.item.AdItemView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.gui.section.item.InflatedItemView;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.Ad;
import flipboard.model.Commentary;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.ActivityDialogs;
import flipboard.service.AdAssetPair;
import flipboard.service.ApiService;
import flipboard.service.ContributorInviteRequest;
import flipboard.service.FLAdManager;
import flipboard.service.FacebookNativeAdListener;
import flipboard.service.FeedItemHelper;
import flipboard.service.FeedSyncTask;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.HintStateStore;
import flipboard.service.HockeyCrashListener;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.Filters;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.ListToObservable;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.StateSubject;
import flipboard.toolbox.usage.UsageEvent;
import rx.functions.Action2;
import flipboard.util.ColorUtils;
import flipboard.util.DownloadCache;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.NavigationHelper;
import flipboard.util.SectionUpdater;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import flipboard.toolbox.rx.HasState;

/**
 * The fragment is the click and long-click listener for item views, the hint overlay's target
 * provider and the tablet scrubber's listener. Most state lives in fields and is kept across
 * configuration changes, because the constructor retains the instance. Page lists and flip view
 * calls are expected on the main thread: several methods assert it, and the section and ad
 * observers post their work there before touching pages.
 */
public final class SectionFragment extends BaseVisibleFragment
        implements View.OnClickListener, View.OnLongClickListener, HintTargetProvider, ScrubberListener {

    /**
     * Logger for page-building events: groups added, the gap moving, stale pages removed and ad
     * page placement errors.
     */
    public static final Log templateLog = Log.get("templates");

    /**
     * addUngroupedItem accepts an item only when its type, lower-cased, is in this list. Entries
     * are therefore lower case, which is why the promoted video type is lower-cased here; an item
     * whose type is absent never reaches a page.
     */
    public final static List<String> itemTypes = CommonUtils.listOf(new String[]{"post", "status", "image", "video", "album",
            "audio", "list", "section", "sectioncover", "gift", "pagebox", "group",
            "promotedaction", "activity", "synthetic-client-profile-magazine-carousel", "synthetic-action-refresh",
            "native-ad", "synthetic-rate-me", "promotedVideo".toLowerCase()});

    public final static List<String> sectionItemTypes = CommonUtils.listOf(new String[]{"post", "status", "image", "video", "album",
            "audio", "section", "sectionCover"});

    /**
     * Supported values for type field in pagebox containers.
     */
    public final static List<String> pageboxTypes = CommonUtils.listOf(new String[]{"pageboxList", "pageboxGrid",
            "pageboxSuggestedFollows", "recommendedTopics", "pageboxAddService", "pageboxCreateAccount", "pageboxFindFriends",
            "pageboxCarousel", "pageboxCompleteProfile"});

    /**
     * addEndPages reads and clears this with getAndSet(false), so one true value yields exactly
     * one rate-me card, on the first page build that ends with at least one group.
     */
    public static final AtomicBoolean sessionFlag = new AtomicBoolean();

    /**
     * Shared across fragments. onCreateView subscribes to it twice per view, bound to the fragment
     * lifecycle; any SectionUpdate refreshes the flip view if one exists.
     */
    public static StateSubject<SectionUpdate, Enum> eventSubject = new StateSubject<>();

    /**
     * Read once when the class loads; on tablet layouts onCreateView adds a scrubber and
     * setLoading reports loading through it instead of a placeholder page.
     */
    static final boolean isTablet = FlipboardApplication.instance.isTabletLayout;

    /** The item types, lower-cased, that the pages draw; an item of another type is drawn as a status. */
    static final Set<String> validItemTypes = new HashSet<>(Arrays.asList("post", "status", "image", "video", "audio",
            "album", "list", "section", "sectioncover", "gift", "pagebox", "promotedaction", "activity",
            FeedItem.TYPE_NATIVE_AD, FeedItem.TYPE_PROMOTED_VIDEO.toLowerCase(), FeedItem.TYPE_PROFILE_MAGAZINE_CAROUSEL,
            FeedItem.TYPE_REFRESH, FeedItem.TYPE_RATE_ME));

    /**
     * Static and shared. In addPages the built list of group and page-generator pairs is
     * flat-mapped through it, turning the list back into a stream so the pairs are placed one at a
     * time in build order.
     */
    static final ListToObservable<Pair<Group, ChildGenerator>> groupSubject = new ListToObservable<>();

    FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Null before onCreateView and again after onDestroyView, so callbacks that outlive the view
     * check it first. Its page count is compared against groups by checkViewGroupSizes.
     */
    public FlipTarget flipView;
    /**
     * FrameLayout returned as the fragment's view; it holds the flip view and, while shown, the
     * hint overlay on top of it.
     */
    private ViewGroup container;

    /**
     * Created in onVisible when flip hints apply and dropped in onDestroyView, so each view gets
     * at most one overlay and one flip message subscription.
     */
    HintOverlayView hintOverlay;
    boolean initialized;
    /**
     * Created lazily by ensureAdManager once the section has items; until then ad methods skip
     * their work or create it on the spot.
     */
    FLAdManager adManager;

    /**
     * Volatile and created under adLock in ensureAdManager, so two callers on different threads
     * cannot register two listeners. Set back to null whenever it is removed, letting
     * ensureAdManager add a new one later.
     */
    private volatile Observer<FLAdManager, FLAdManager.Message, Ad> adListener;
    private final Object adLock = new Object();
    /**
     * Starts true for cover-stories sections; onFlipIdle marks the page flipped away from as read
     * only while this is set.
     */
    boolean wasPreviouslyLoaded;
    /**
     * Gate for markPageRead: when false that method does nothing at all, including the last-page
     * debounce path.
     */
    private boolean markPagesRead;
    private Observer<Section, Section.Message, Object> sectionListener;
    /**
     * Where the user came from, sent with every enter and viewed event. onCreate derives it from
     * the source argument, and onSectionLeft replaces it with the next value, such as "tab".
     */
    String navFrom;
    /**
     * Makes trackUserProfileShown send its event at most once per fragment.
     */
    private boolean profileShown;
    /**
     * Times on SystemClock.elapsedRealtime: resume is set when the section becomes visible, pause
     * when it is left. onVisible uses the pause time to decide on an automatic reload after a long
     * absence.
     */
    private long resumeTime;
    private long pauseTime;
    /**
     * Milliseconds spent in activities opened from this section, added from their results in
     * onActivityResult and folded into time_spent once in onSectionLeft.
     */
    private long extraActiveTime;
    /**
     * Flips gathered from the flip view's counter when the view is destroyed or the section is
     * left; reset after each viewed event.
     */
    private int flipCount;
    /**
     * needsReload and reloadPending are both set when a reload is started (refreshSection, the
     * fake refresh) and only reloadPending by the automatic reload in onVisible. END_UPDATE treats
     * either as a reload. processNewItems clears both, and so does dismissing the progress dialog.
     */
    boolean needsReload;
    boolean reloadPending;
    /**
     * An item flagged preselected in the feed. onViewCreated opens it in a detail view; addPages
     * opens it and finishes the activity when it is the only unprocessed item. Cleared once used
     * or once pages start being built.
     */
    private FeedItem pendingItem;
    /**
     * True while loadingView is appended to the flip view as a placeholder page;
     * showLoadingPlaceholder and hideLoadingPlaceholder keep it in step.
     */
    private boolean loadingPlaceholder;
    /**
     * After a reload, pages at index gapIndex and later are stale. addGroupAt moves the gap past
     * pages inserted at or before it, and nukeOldPages removes everything from the gap on once
     * currentIndex is below it.
     */
    private int gapIndex;
    private boolean hasGap;
    /**
     * If onCreate gets no saved state, it uses this bundle once and clears it.
     */
    private Bundle savedState;
    /**
     * The item density that was overridden when the section started.
     */
    private String itemDensity;
    /**
     * Items prepended to every list processNewItems or nukeOldPages handles. The fake refresh menu
     * item adds ten at the front on each use, so the list only grows.
     */
    ArrayList<FeedItem> newItems;
    boolean openedFromTabs;
    /**
     * The "source" argument; detail intents carry it as their source when set, otherwise "layout".
     */
    private String source;
    /**
     * Page to open on, or -1 for none. addPages jumps there once that many pages exist and resets
     * it to -1 so the jump happens once.
     */
    int initialPageIndex;
    boolean needsRefresh;
    /**
     * A scheduled flip that is cancelled as soon as the user starts a flip of their own.
     */
    CancellableFlipTask pendingFlip;
    private Observer<AppStateHelper, AppStateHelper.Message, Activity> appStateListener;
    /**
     * pauseStartTime is when the app went to the background or the fragment paused while visible,
     * 0 when no pause is open. totalPausedTime sums the closed pauses and is subtracted from
     * active time when the section is left.
     */
    private long pauseStartTime, totalPausedTime;
    /**
     * Work waiting for more ungrouped items: native ads that could not yet be placed at their
     * offset, and full-page ads that arrived behind them. Run when processNewItems adds new
     * undisplayed items, dropped on a reload.
     */
    LinkedList<Runnable> pendingRunnables;
    /**
     * Written by the ACCEPT_INVITE message and taken, then cleared, at END_UPDATE.
     */
    Invite invite;
    /**
     * View whose background is reset to its selector when the subsections screen (request 20023)
     * returns; its "use_white_icons" tag picks the white or grey selector.
     */
    View highlightView;

    /**
     * Built pages in flip order. Page views are added at the same positions, so the index of a
     * group is the index of its page.
     */
    SingleThreadList<Group> groups;
    /**
     * Items of a reload that still need pages; while non-empty, addPages builds from them and
     * inserts the new pages at the front instead of appending.
     */
    SingleThreadList<FeedItem> queuedItems;
    /**
     * Items waiting to be put on a page, in feed order. Placed items are removed as their groups
     * land, and a rate-me card or a native ad can be inserted at a chosen position.
     */
    SingleThreadList<FeedItem> ungroupedItems;
    /**
     * The full item list processed last, in order. processNewItems compares each new list against
     * it to tell load-more results from a changed feed.
     */
    SingleThreadList<FeedItem> knownItems;
    /**
     * Sidebar pagebox groups not yet placed; a group that uses one removes it. Backed by a
     * copy-on-write list, so iterating while it is changed does not throw.
     */
    SingleThreadList<SidebarGroup> sidebarGroups;

    public Section section;
    /**
     * Set by flagItem, even when the item's page is not found.
     */
    public boolean itemsFlagged;

    /**
     * One placeholder page, created on first use and reset each time it is shown again.
     */
    LoadingPageView loadingView;
    /**
     * Only inflated on tablet layouts; null otherwise, and every scrubber call checks for that.
     */
    SectionScrubber scrubber;

    /**
     * Section cover item currently on page 0; a different cover item in the section means the
     * cover page is rebuilt.
     */
    FeedItem coverItem;
    /**
     * Profile carousel item currently on page 0, compared the same way to rebuild the carousel
     * page.
     */
    FeedItem lastCoverItem;
    /**
     * True when the arguments say the section was launched from the Samsung or sstream entry
     * points; navFrom becomes "samsung_my_magazine" and loading pages are marked as opened from a
     * third party.
     */
    boolean launchedExternally;

    /**
     * Index of the page shown, as last synced from the flip view. Changing it through
     * setCurrentIndex also runs the stale-page check; addPages shifts it directly when pages are
     * inserted in front.
     */
    int currentIndex;
    /**
     * At most one page build or ad page insertion runs at a time: each claims this with
     * compareAndSet(false, true) and gives up if it is taken, and each clears it when done or on
     * error.
     */
    final AtomicBoolean addingPages;
    /**
     * Items opened from this section since it was last left; sent as tap_count and reset in
     * onSectionLeft.
     */
    private int tapCount = 0;
    /**
     * Shared with every page view built here, which count displayed items into it; sent as
     * number_items and reset when the section is left.
     */
    AtomicInteger itemDisplayedCounter = new AtomicInteger(0);
    boolean pendingRefresh = false; // true when there's a new set of items
    /**
     * Flipped false to true by onVisible and true to false by onSectionLeft with compareAndSet, so
     * each enter event is matched by one viewed event even if the callbacks repeat.
     */
    private AtomicBoolean visible = new AtomicBoolean(false);
    /**
     * A tap on a page's title opens the section's subsections (request 20023, whose result and
     * highlighted title onActivityResult handles).
     */
    View.OnClickListener clickListener = new SectionFragment$1(this);
    /**
     * Set only on the non-internal path, so there the performance event is logged once per
     * fragment; internal installs save an exception at every mismatch.
     */
    private boolean sizeMismatchReported = false;
    public final FLAudioManager audioManager;
    /**
     * Removed in onDestroy if something has assigned it.
     */
    public Observer<FLAudioManager, FLAudioManager.AudioMessage, Object> audioListener;

    /**
     * Retaining the instance keeps the groups and item lists across configuration changes; only
     * the views are rebuilt, which is why onCreateView can rebuild pages from groups that already
     * exist.
     */
    public SectionFragment() {
        setRetainInstance(true);
        addingPages = new AtomicBoolean();
        audioManager = flipboardManager.getAudioManager();
    }

    /**
     * Only on internal installs: walks the pages, mapping each item to the page it is on, and for
     * an item seen on an earlier page logs both page numbers, scans the section's own item list
     * for repeats and shows a failure toast. Item identity is FeedItem equality. Returns whether
     * any repeat was found; the success toast shows whenever none was, including on other installs
     * where nothing is checked.
     */
    final boolean checkForDuplicates() {
        Map<FeedItem, Integer> itemPages = new android.support.v4.util.ArrayMap<>();
        boolean duplicatesFound;
        if (FlipboardManager.instance.isInternalInstall) {
            int pageIndex = 0;
            duplicatesFound = false;
            for (Group group : groups) {
                if (!(group instanceof Group.AdGroup)) {
                    for (FeedItem item : group.items) {
                        if (itemPages.containsKey(item)) {
                            Log.main.info("Duplicate: " + item.id + "(" + item.type + ") on page " + itemPages.get(item)
                                    + " and " + pageIndex + " while inserting page " + (groups.size() - 1));
                            // The section list is rescanned for every repeat found, so one
                            // underlying repeat can be logged several times.
                            Set<FeedItem> seenItems = new HashSet<>();
                            for (FeedItem sectionItem : section.items) {
                                if (seenItems.contains(sectionItem)) {
                                    Log.main.info("Duplicate in section list: " + sectionItem.id);
                                }
                                seenItems.add(sectionItem);
                            }
                            ProgressToast.showFailure((FlipboardActivity) getActivity(),
                                    "Duplicate item on page: " + itemPages.get(item) + " and " + pageIndex);
                            duplicatesFound = true;
                        } else {
                            Log.main.info("Seen item id: " + item.id + " (" + item.type + ") on page " + pageIndex);
                        }
                        itemPages.put(item, pageIndex);
                    }
                }
                // Advanced for ad pages too, so the numbers match flip view positions even though
                // ad items are not checked.
                pageIndex++;
            }
        } else {
            duplicatesFound = false;
        }
        if (!duplicatesFound) {
            ProgressToast.showSuccess((FlipboardActivity) getActivity(), "No duplicates detected");
        }
        return duplicatesFound;
    }

    /**
     * Builds the page shown at the end of the feed: header hidden and one inflated back-to-top
     * view. It shares itemDisplayedCounter with the other pages so its display is counted too.
     */
    final SectionPageView createBackToTopPage(Context context, Group group) {
        SectionPageView page = new SectionPageView(context, group, section, navFrom);
        page.setItemDisplayedCounter(itemDisplayedCounter);
        page.setHeaderVisible(false);
        page.addItemView(new InflatedItemView(context, page, R.layout.back_to_top_page));
        return page;
    }

    /**
     * Shows the item options sheet for a long-pressed item view. Nothing happens, and false is
     * returned, while the device is tilted, while any flip is still running or when the activity's
     * fragments are not resumed. Otherwise the long click is consumed, even when the item cannot
     * share its link and no sheet appears.
     */
    @Override
    public boolean onLongClick(final View v) {
        boolean consumed;
        FlipView2 f = flipView;
        if (!flipboardManager.isTilted() && f != null && f.getRunningFlips() <= 0) {
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            if (activity != null && activity.fragmentsResumed) {
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.type, UsageEvent.EventAction.long_click)
                        .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                        .submit();

                // The long-press listener is set on post item views, and the selected item comes
                // from the holder.
                PostItemHolder postItemView = (PostItemHolder) v;
                final FeedItem selectedItem = postItemView.getItem();
                final MenuSheetView developerMenuSheet;
                // Debug builds only: a second sheet with developer actions that the options sheet
                // can open through its debug entry.
                if (FlipboardManager.instance.isDebug) {
                    final FlipTarget debugFlipView = this.flipView;
                    if (v instanceof PostItemHolder) {
                        developerMenuSheet = new MenuSheetView(getContext(), MenuSheetView.MenuType.LIST,
                                null, new MenuSheetView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Menu id 5 runs the duplicate check. Every other id goes to the
                                // debug menu's handler.
                                if (item.getItemId() == 5) {
                                    checkForDuplicates();
                                } else {
                                    new SectionFragment$53(SectionFragment.this, debugFlipView, v).onMenuItemClick(item);
                                }
                                return true;
                            }
                        });
                        // The ids 0 to 6 are what the click handler above checks: id 5 runs the
                        // duplicate check here, every other id goes to the debug menu's handler.
                        Menu menu = developerMenuSheet.getMenu();
                        menu.add(0, 0, 0, "JSON Explorer");
                        menu.add(0, 1, 0, "Redo page and print scores to device log");
                        menu.add(0, 2, 0, "Get score for current box");
                        menu.add(0, 3, 0, "Remeasure current page");
                        menu.add(0, 4, 0, "Pick layout");
                        menu.add(0, 5, 0, "Check duplicates");
                        menu.add(0, 6, 0, "Preview share package");
                        developerMenuSheet.updateMenu();
                    } else {
                        developerMenuSheet = null;
                    }
                } else {
                    developerMenuSheet = null;
                }
                FlipboardActivity activity1 = (FlipboardActivity) getActivity();
                Section currentSection = section;
                // Passed to the sheet's listener; it opens the item only when an action reports
                // the same item that was long-pressed.
                rx.functions.Action2<String, FeedItem> itemActionCallback = new rx.functions.Action2<String, FeedItem>() {
                    @Override
                    public void call(String action, FeedItem actionItem) {
                        if (actionItem != null && actionItem.equals(selectedItem)) {
                            openItem(actionItem, v, false);
                        }
                    }
                };
                // The sheet exists only for a section and an item with a type that can share its
                // link. The options_sheet menu's entries are then made visible one by one by the
                // checks below.
                if (currentSection != null && selectedItem != null && selectedItem.type != null && selectedItem.canShareLink) {
                    MenuSheetView sheetView = new MenuSheetView(activity1, MenuSheetView.MenuType.LIST,
                            new HiddenDialogOnlyBottomSheetListener(activity1, currentSection, selectedItem, "layout",
                                    itemActionCallback, developerMenuSheet));
                    MenuInflater menuInflater = new MenuInflater(sheetView.getContext());
                    menuInflater.inflate(R.menu.options_sheet, sheetView.getMenu());
                    sheetView.updateMenu();
                    final Menu menu = sheetView.getMenu();
                    if (selectedItem.canShareLink) {
                        // Add-to-magazine is offered unless magazines are disabled app-wide.
                        if (!FlipboardManager.isMagazineDisabled()) {
                            menu.findItem(R.id.option_add_to_magazine).setVisible(true);
                        }
                    }
                    if (selectedItem.canShareUrl()) {
                        MenuItem shareItem = menu.findItem(R.id.option_share);
                        // The share icon is mutated before tinting so the tint does not spread to
                        // other users of the same drawable.
                        Drawable icon = ColorUtils.tintDrawable(shareItem.getIcon().mutate(),
                                activity1.getResources().getColor(R.color.gray40));
                        shareItem.setVisible(true).setIcon(icon);
                    }
                    menu.findItem(R.id.option_show_tuning_menu).setVisible(true);
                    // Removal needs a magazine target for the item and either section ownership or
                    // authorship of the item; promoting to cover needs ownership. An author of an
                    // item in someone else's magazine can remove it but not promote it.
                    boolean isEditor = currentSection.isOwnedBy(FlipboardManager.instance.currentUser);
                    boolean isAuthor = selectedItem.isAuthor(FlipboardManager.instance.currentUser);
                    String magazineItemId = FlipboardUtil.getMagazineTarget(currentSection, selectedItem);
                    if ((isEditor || isAuthor) && magazineItemId != null) {
                        menu.findItem(R.id.option_remove_from_magazine).setVisible(true);
                        if (isEditor) {
                            menu.findItem(R.id.option_promote_to_cover).setVisible(true);
                        }
                    }
                    if (selectedItem.canSaveImage()) {
                        menu.findItem(R.id.option_save_image_to_disk).setVisible(true);
                    }
                    // Read-later label: with a logged-in service named, for example, "X", the
                    // save_to_service_format string is filled with "X"; without one the plain
                    // read_later string is used.
                    if (User.isNotOfflineMode()) {
                        MenuItem menuItem = menu.findItem(R.id.option_read_later);
                        ConfigService configService = FlipboardManager.instance.currentUser.getLoggedInService();
                        String readLaterText = (configService != null && configService.displayName() != null) ?
                                Format.format(activity1.getString(R.string.save_to_service_format), configService.displayName()) :
                                activity1.getString(R.string.read_later);
                        menuItem.setVisible(true).setTitle(readLaterText);
                    }
                    if (SocialHelper.flipboardManager.isDebug && SocialHelper.flipboardManager.isInternalInstall) {
                        menu.findItem(R.id.option_report_bug).setVisible(true);
                    }
                    if (developerMenuSheet != null) {
                        menu.findItem(R.id.option_debug).setVisible(true);
                    }
                    sheetView.updateMenu();

                    activity1.getContentContainer().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // The sheet peeks at two thirds of the bottom sheet's height: for 1200 px it
                    // opens at 800 px.
                    activity1.bottomSheet.setPeekSheetTranslation(activity1.bottomSheet.getHeight() * 2 / 3);
                    activity1.bottomSheet.showWithSheetView(sheetView);
                    activity1.animateBackground();
                }
                consumed = true;
            } else {
                consumed = false;
            }
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Packs the launch options into the arguments that onCreate reads back; currentIndex becomes
     * initialPageIndex, the page addPages jumps to once built.
     */
    public static SectionFragment newInstance(String sid, boolean launchedFromSamsung,
                                              boolean launchedBySStream, int currentIndex, String source) {
        SectionFragment sectionFragment = new SectionFragment();
        Bundle args = new Bundle();

        args.putBoolean("extra_launched_from_samsung", launchedFromSamsung);
        args.putBoolean("launched_by_sstream", launchedBySStream);
        args.putString("extra_section_id", sid);
        args.putString("source", source);
        args.putInt("extra_initial_page_index", currentIndex);
        sectionFragment.setArguments(args);
        return sectionFragment;
    }

    /**
     * Finds the section by id and sets up the item lists, restored pages and observers. With no
     * section the activity is finished and every later callback sees a null section. Because the
     * instance is retained, this runs once per fragment, not once per rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        long start = SystemClock.elapsedRealtime();
        // When the system passes no state, the stored bundle is used once and cleared so a later
        // onCreate does not restore it again.
        if (savedInstanceState == null && savedState != null) {
            savedInstanceState = savedState;
            savedState = null;
        }
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String sectionId = args.getString("extra_section_id");
        section = FlipboardManager.instance.currentUser.findSection(sectionId);
        launchedExternally = args.getBoolean("extra_launched_from_samsung") || args.getBoolean("launched_by_sstream");
        // Counts background time only while the section is visible: backgrounding opens a pause,
        // foregrounding closes it into totalPausedTime.
        appStateListener = new Observer<AppStateHelper, AppStateHelper.Message, Activity>() {
            @Override
            public void onNotify(AppStateHelper o, AppStateHelper.Message message, Activity activity) {
                if (visible.get()) {
                    switch (message) {
                    case BACKGROUNDED:
                        pauseStartTime = SystemClock.elapsedRealtime();
                        break;
                    case FOREGROUNDED:
                        updatePausedTime();
                        break;
                    }
                }
            }
        };
        AppStateHelper.getInstance().addObserver(appStateListener);

        if (section != null) {
            boolean showSectionCover = section.isCoverStories();
            // Cover-stories sections are flagged as loading and stamped with the time this
            // fragment started.
            if (showSectionCover) {
                section.loadingFlag.set(true);
                section.timestamp = start;
            }
            initialPageIndex = args.getInt("extra_initial_page_index", -1);
            openedFromTabs = (showSectionCover) && (FlipboardManager.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB);
            section.suspended = false;
            itemDensity = section.getProminenceOverrideType();

            // Page and known-item lists start with room for 50. Queued and ungrouped items sit in
            // linked lists, since items leave from the front as pages are built.
            groups = new SingleThreadList<>(new ArrayList<Group>(50));
            knownItems = new SingleThreadList<>(new ArrayList<FeedItem>(50));
            queuedItems = new SingleThreadList<>(new LinkedList<FeedItem>());
            ungroupedItems = new SingleThreadList<>(new LinkedList<FeedItem>());
            sidebarGroups = new SingleThreadList<>(new CopyOnWriteArrayList<SidebarGroup>());

            // Mark pages as read if we're always showing the section cover, or if it is the Reader magazine.
            markPagesRead = showSectionCover || section.isGoogleReader;
            wasPreviouslyLoaded = showSectionCover;

            // Works on a copy of the section list so the section can change it during the loop.
            // Every item becomes known, but only items with an id can be placed on pages.
            List<FeedItem> sectionItems = section.items;
            for (FeedItem ungroupedItem : sectionItems != null ? new ArrayList<>(sectionItems) : Collections.<FeedItem>emptyList()) {
                knownItems.add(ungroupedItem);

                if (ungroupedItem.id != null) {
                    addUngroupedItem(ungroupedItem);
                }
            }

            // Restores pages saved by onSaveInstanceState. hasGap is still false in a new
            // fragment, so the stale-page check that setCurrentIndex runs does nothing here and
            // needs no flip view yet.
            if (savedInstanceState != null && savedInstanceState.containsKey("grouped_items")) {
                setCurrentIndex(savedInstanceState.getInt("current_view_index"));

                ArrayList<Group> list = savedInstanceState.getParcelableArrayList("grouped_items");
                for (Group group : list) {
                    if (!group.isComplete()) {
                        Log.main.error("Restored group is not valid, skipping");
                        continue;
                    }
                    // Each restored group takes its items out of the ungrouped list and consumes
                    // its matching sidebar pagebox, so neither is placed a second time.
                    addGroup(group);
                    removeGroupItems(group);

                    if (group.pagebox != null) {
                        for (SidebarGroup sidebarGroup : sidebarGroups) {
                            if (sidebarGroup.samePage(group.pagebox)) {
                                sidebarGroups.remove(sidebarGroup);
                                break;
                            }
                        }
                    }
                }
            }

            sectionListener = new Observer<Section, Section.Message, Object>() {
                @Override
                public void onNotify(final Section updatedSection, Section.Message message, Object obj) {
                    switch (message) {
                    // Observers hear the section on its update thread; the pages change on the
                    // main thread.
                    case IN_PROGRESS:
                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the scrubber spinner on tablets, the placeholder page on
                                // phones.
                                setLoading(true);
                            }
                        });
                        break;
                    case END_UPDATE:
                        // A received invite is taken before posting, so a second END_UPDATE
                        // cannot prompt for it again.
                        final Invite receivedInvite = invite;
                        invite = null;
                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (updatedSection.hasItems()) {
                                    // A reload in flight (needsReload or reloadPending) makes
                                    // processNewItems rebuild from the new list; otherwise the
                                    // update is handled as more items after the known ones. The
                                    // list is copied because processNewItems changes the list it
                                    // is given.
                                    processNewItems(new ArrayList<>(updatedSection.getItems()), needsReload || reloadPending);
                                    setLoading(false);
                                } else {
                                    // An empty section keeps its loading page, which shows the
                                    // no-items text, or stays under the invite prompt.
                                    if (receivedInvite == null && loadingView != null) {
                                        loadingView.hideLoading();
                                    }
                                    dismissFeedFetchProgress();
                                }
                                if (receivedInvite != null) {
                                    new SectionFragment$64(SectionFragment.this, receivedInvite).run();
                                }
                            }
                        });
                        break;
                    case NEW_SIDEBAR_DATA:
                        flipboardManager.runOnMainThread(new SectionFragment$3(SectionFragment.this));
                        break;
                    case ACCEPT_INVITE:
                        // Kept until the update ends; the prompt comes then.
                        invite = (Invite) obj;
                        break;
                    case EXCEPTION:
                        flipboardManager.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed update still ends the loading state.
                                setLoading(false);
                            }
                        });
                        break;
                    default:
                        break;
                    }
                }
            };
            section.addObserver(sectionListener);
            source = args.getString("source");
            // Known sources map to navFrom names, for example "masthead" becomes
            // "fast_section_switcher"; any other source is used as it is. An external launch
            // overrides all of them.
            if (source != null) {
                if ("masthead".equals(source)) {
                    navFrom = "fast_section_switcher";
                } else if ("contentGuide".equals(source)) {
                    navFrom = "content_guide";
                } else if ("sectionItem".equals(source)) {
                    navFrom = "content_guide_brick";
                } else {
                    navFrom = source;
                }
            }

            if (launchedExternally) {
                navFrom = "samsung_my_magazine";
            }
            // When the launcher icon should not show and the device is on Wi-Fi, the activity
            // applies its launcher icon upgrade.
            if (!FlipboardUtil.shouldShowLauncherIcon() && NetworkManager.instance.isOnWifi()) {
                ((FlipboardActivity) getActivity()).applyLauncherIconUpgrade();
            }
            // For services with a company account, the follow prompt is shown when SocialHelper
            // allows it, and the use count grows on every opening whether or not the prompt
            // appeared.
            if (flipboardManager.getConfigSetting().enableFollowFlipboardOnServiceDialog) {
                ConfigService service = flipboardManager.getConfigService(section.tocSection.service);
                if (service.flipboardCompanyAccountUserId != null) {
                    if (SocialHelper.canPromptFollow(service)) {
                        SocialHelper.promptFollowFlipboard(((FlipboardActivity) getActivity()), service);
                    }
                    SocialHelper.incrementTimesUsed(service.id);
                }
            }
        } else {
            getActivity().finish();
            Log.main.info("Opened section fragment, but could not find the Section. sid: %s", sectionId);
        }
    }

    @Override
    public View getTapHintTargetView() {
        if (flipView != null) {
            FlipChildView child = flipView.getCurrentView();
            if (child != null) {
                View content = child.getChild();
                if (content instanceof HintTargetProvider) {
                    return ((HintTargetProvider) content).getTapHintTargetView();
                }
            }
        }
        return null;
    }

    @Override
    public View getFlipHintTargetView() {
        if (flipView != null) {
            FlipChildView child = flipView.getCurrentView();
            if (child != null) {
                View content = child.getChild();
                if (content instanceof HintTargetProvider) {
                    return ((HintTargetProvider) content).getFlipHintTargetView();
                }
            }
        }
        return null;
    }

    @Override
    public void onVisible(boolean firstTime) {
        super.onVisible(firstTime);
        if (section == null) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "section_null_in_being_session");
        } else {
            if (visible.compareAndSet(false, true)) {
                resumeTime = SystemClock.elapsedRealtime();
                // The config value is in seconds: with 600 the section reloads when it was left
                // more than 600000 ms ago. Progress is shown only when the section accepted the
                // load, and reloadPending makes END_UPDATE treat the result as a reload.
                if (pauseTime > 0 && (resumeTime - pauseTime) > FlipboardManager.instance.getConfigSetting().
                        AutomaticReloadMinimumTimeIntervalAway * 1000L && section.loadItemsWithCallback(false, null, null)) {
                    showFeedFetchProgress();
                    needsReload = false;
                    reloadPending = true;
                }

                UsageEvent track = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                        .set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId)
                        .set(UsageEvent.CommonEventData.ad_type, section.subtitle)
                        .set(UsageEvent.CommonEventData.referring_section_id, section.headline)
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .set(UsageEvent.CommonEventData.item_density_override, section.getProminenceOverrideType())
                        .set(UsageEvent.CommonEventData.type, section.tocSection.feedType)
                        .set(UsageEvent.CommonEventData.method, "self");
                // A positive pageIndex, set when the section was opened from an ad, goes out as
                // the ad id.
                if (section.pageIndex > 0) {
                    track.set(UsageEvent.CommonEventData.ad_id, section.pageIndex);
                }
                if (Account.isSubscriptionService(section.tocSection.service)) {
                    User user = FlipboardManager.instance.currentUser;
                    track.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementState(section.tocSection.service));
                    track.set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(section.tocSection.service));
                }
                track.submit();

                // Coming back to pages that already exist: the ad manager is created if needed,
                // impressions are counted for the shown page and its view tags are applied again.
                if (flipView != null && section.hasItems() && !groups.isEmpty()) {
                    int currentIndex = flipView.getCurrentViewIndex();
                    ensureAdManager(currentIndex);
                    updateAdImpressions(currentIndex);
                    HintManager.instance.showTabHints();
                    SectionPageView sectionPage = (SectionPageView) flipView.getFlippableChildAt(flipView.getCurrentViewIndex());
                    if (sectionPage != null) {
                        sectionPage.applyViewTags();
                    }
                }
            }
        }

        HintStateStore hintStore = HintStateStore.getInstance();

        // Debug builds can force a hints experiment by id; "0" means no override.
        if (FlipboardManager.instance.isDebug) {
            String experimentId = FlipboardManager.instance.preferences.getString("pref_key_persistent_hints_experiment_override", "0");
            if (!"0".equals(experimentId)) {
                hintStore.enableNewHints();
                Experiments.shouldShowHintExperiment(experimentId);
            }
        }

        // Flip hints need a non-debug build, the experiment flag, the stored state allowing new
        // hints and at least one of page swipes, item taps or item flips not yet done.
        boolean shouldShowFlipHints =
                !FlipboardApplication.debugBuild &&
                        ExperimentFlags.newHintsShown &&
                        hintStore.hintState.shouldShowNewHints &&
                        (hintStore.hasNoPageSwipes() || hintStore.hasNoItemTaps() || hintStore.hasNoItemFlips());

        if (shouldShowFlipHints) {
            if (hintOverlay == null) {
                hintOverlay = new HintOverlayView(getContext());
                // The overlay hides while a flip is running and reappears when flips go idle, and a
                // flip past the first page is a page swipe learned. The subscription ends when the
                // view is destroyed.
                FlipUtil.messages.observeOnly(new FlipUtil.Message[]{
                        FlipUtil.Message.FLIP_STARTED, FlipUtil.Message.FLIPS_IDLE})
                        .compose(RxLifecycle.bindUntilFragmentEvent(lifecycle(), FragmentEvent.DESTROY_VIEW))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SectionFragment$45(this));
            }
            // Added on each visible period and removed in onInvisible, so the overlay is in the
            // container at most once.
            container.addView(hintOverlay);
            hintOverlay.show(this);
        }
    }

    @Override
    public void onInvisible(boolean firstTime) {
        if (!firstTime) {
            onSectionLeft("tab");
        }
        if (hintOverlay != null) {
            hintOverlay.hide();
            container.removeView(hintOverlay);
        }
        super.onInvisible(firstTime);
    }

    final void trackUserProfileShown() {
        // Sends show_user_profile once per fragment for sections with a profile sidebar. The type
        // combines whose profile it is with whether a magazine or contributor sidebar group has
        // items: an own profile with such a group is "self_with_magazines", another user's without
        // one is "other_without_magazines".
        if (!profileShown && section.hasProfileSidebar()) {
            profileShown = true;

            UsageEvent track = UsageEvent.create(UsageEvent.EventAction.show_user_profile, UsageEvent.EventCategory.section);
            track.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);

            boolean showMagazines = false;
            if (section.sidebarGroups != null) {
                search:
                for (SidebarGroup group : section.sidebarGroups) {
                    if ((group.groupId.contains("magazine") || group.groupId.contains("contributor")) && group.getItems().size() > 0) {
                        showMagazines = true;
                        break search;
                    }
                }
            }
            String userProfileView = showMagazines ? (section.isOwnProfile() ?
                    "self_with_magazines" : "other_with_magazines") :
                    (section.isOwnProfile() ? "self_without_magazines" : "other_without_magazines");
            track.set(UsageEvent.CommonEventData.type, userProfileView);
            if (navFrom != null) {
                track.set(UsageEvent.CommonEventData.nav_from, navFrom);
            }

            track.submit();
        }
    }

    /**
     * Takes a placed group's items out of the ungrouped list. A franchise group is removed through
     * its parent item when that item is there. Otherwise each item goes, except that a list item
     * is represented by its referring items, which are removed instead.
     */
    private void removeGroupItems(Group group) {
        // now extract all of the group items from the ungrouped items
        if (group.franchise != null && ungroupedItems.remove(group.franchise.parentItem)) {
            // remove succeeded!
        } else {
            for (FeedItem groupItem : group.items) {
                if (groupItem.isType("list")) {
                    ungroupedItems.removeAll(groupItem.referredByItems);
                } else {
                    ungroupedItems.remove(groupItem);
                }
            }
        }
    }

    private void addUngroupedItem(FeedItem item) {
        // The preselected mark is taken before the mute check, so a muted preselected item is
        // still opened even though it is not placed.
        if (item.preselected) {
            pendingItem = item;
        }

        // An item is queued only when it is unmuted, on no page (directly or as a franchise
        // parent), not already queued, of a type in itemTypes and valid. Duplicates are logged
        // and, in debug builds, reported with the group count.
        if (!flipboardManager.currentUser.isItemMuted(item, section.tocSection.remoteid)) {
            boolean groupsContainItem = false;
            for (Group g : groups) {
                if (g.items.contains(item)) {
                    groupsContainItem = true;
                } else if (g.franchise != null && g.franchise.parentItem != null
                        && g.franchise.parentItem.equals(item)) {
                    groupsContainItem = true;
                }
            }
            boolean ungroupedItemsContainsItem = ungroupedItems.contains(item);
            if (ungroupedItemsContainsItem) {
                templateLog.warn("Duplicate item in ungrouped items: %s", item);
            }
            boolean duplicate = groupsContainItem || ungroupedItemsContainsItem;
            if (!duplicate && item.type != null && itemTypes.contains(item.type.toLowerCase())) {
                if (FeedItemHelper.isValidItem(item)) {
                    ungroupedItems.add(item);
                }
            }

            if (duplicate && FlipboardManager.instance.isDebug) {
                FlipboardUtil.reportError(new IllegalStateException("Duplicates detected"), FlipboardUtil.ErrorSeverity.INFO, "Number of groups: " + groups.size() + "\nDuplicate in grouped: " + groupsContainItem + "\nDuplicate in ungrouped: " + ungroupedItemsContainsItem);
            }
        }
    }

    /** The activity the fragment is attached to, null once it is detached. */
    static FlipboardActivity activityOf(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    final void acceptInvite(final Invite invite) {
        // Does nothing once the fragment is detached. The accept is logged with the magazine
        // target before the request is sent.
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity == null) {
            return;
        }
        UsageEvent.create(UsageEvent.EventAction.accept_contributor_invite, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                .set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget)
                .submit();
        // The answer is handled by SectionFragment$5: a dialog on failure, and on success the end of
        // a first launch, a user sync and a success dialog.
        new ContributorInviteRequest(flipboardManager, FlipboardManager.instance.currentUser).acceptInvite(invite.magazineTarget, invite.inviteToken, new SectionFragment$5(this, activity, invite));
    }

    /**
     * Merges a new item list into the pages. newSectionItems is changed in place (prepended with
     * newItems, a leading group unwrapped), so callers pass a copy. Without usePendingTransition,
     * only items after the known prefix are queued for pages. With it, a changed list rebuilds the
     * pages: in front of stale ones, or behind the cover when the user is on it. Either way the
     * list becomes the known items.
     */
    final void processNewItems(List<FeedItem> newSectionItems, boolean usePendingTransition) {
        FlipboardUtil.assertUiThread("processNewItems");

        List<FeedItem> postKnown = newSectionItems;

        // prepend the pending new items
        if (newItems != null) {
            postKnown.addAll(0, newItems);
        }

        // Unwrap a group from the first item if we should skip extracting the profile sidebar group.
        if (postKnown.size() > 0 && postKnown.get(0) != null && postKnown.get(0).isGroup()
                && section.hasProfileSidebar() && !section.hasCarouselItem()) {
            // A leading group is replaced by its children: a group of three items becomes those
            // three items at the front.
            FeedItem g = postKnown.remove(0);
            if (g.items != null && !g.items.isEmpty()) {
                postKnown.addAll(0, g.items);
            }
        }
        dismissFeedFetchProgress();
        // The reload flags are captured and cleared before any work, so calls made from here see
        // no reload in flight.
        boolean reloadWasPending = reloadPending;
        boolean needsReloadWasPending = needsReload;
        needsReload = false;
        reloadPending = false;
        // Worked case: known [A, B, C] and new [A, B, C, D, E] stop at offset 3, and D and E are
        // queued. With new [A, X, B] the scan stops at X, a mismatch is logged, and X and B go to
        // addUngroupedItem, which drops B as a duplicate.
        if (!usePendingTransition) {
            // loading more: the known items must be a prefix of the new list,
            // scan until the lists diverge
            int postKnownOffset = 0;
            while (postKnownOffset < knownItems.size() &&
                    postKnownOffset < postKnown.size()) {
                if (knownItems.get(postKnownOffset).equals(postKnown.get(postKnownOffset))) {
                    postKnownOffset++;
                } else {
                    if (FlipboardManager.instance.isDebug) {
                        ExceptionHandler.saveException(new IllegalStateException("Mismatch between known items and new items"), new HockeyCrashListener());
                    } else {
                        UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "SectionFragment_mismatch_in_load_more");
                    }
                    break;
                }
            }
            // check that we didn't run out of stuff provided and unmatched items are new
            if (postKnownOffset < postKnown.size()) {
                List<FeedItem> unmatched = postKnown.subList(postKnownOffset, postKnown.size());
                boolean hasUndisplayedItems = false;
                for (FeedItem feedItem : unmatched) {
                    // Items without an id, muted items and section covers are skipped and do not
                    // count as new.
                    if (feedItem.id != null) {
                        if (!this.section.isMuted(feedItem) && !feedItem.isSectionCover()) {
                            hasUndisplayedItems = true;
                            addUngroupedItem(feedItem);
                        }
                    }
                }
                if (hasUndisplayedItems) {
                    // Deferred ad insertions run now that more items are queued, since a native
                    // ad's offset may fit. They are copied and the list cleared first because a
                    // runnable can add itself back.
                    if (pendingRunnables != null) {
                        ArrayList<Runnable> appliedRunnables = new ArrayList<>(pendingRunnables);
                        pendingRunnables.clear();
                        for (Runnable r : appliedRunnables) {
                            r.run();
                        }
                    }
                    FlipboardUtil.assertUiThread("SectionFragment:needMorePages");
                    // More pages are built when fewer than three follow the current one: 10 pages
                    // with the user on index 7 leaves 2, so three more are built; otherwise only
                    // the loading state ends.
                    boolean shouldFetchPages = flipView != null && groups.size() - 1 - currentIndex < 3;
                    if (shouldFetchPages) {
                        addPages(3, false, true);
                    } else {
                        setLoading(false);
                    }
                }
            } else if (reloadWasPending) {
                if (FlipboardManager.instance.isDebug) {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    activity.getToast().showWithIcon(0, activity.getString(R.string.no_new_items) + " oops");
                }
            }
        } else {
            // On a reload, deferred ad insertions are dropped; ads are restarted below by
            // clearAdPages.
            if (pendingRunnables != null) {
                pendingRunnables.clear();
            }
            boolean allAlreadyShown = true;
            // allAlreadyShown ends false at the first new item not already known; the size test
            // then catches lists that only lost items: known [A, B, C] with new [A, B] counts as
            // changed.
            for (int i = 0; i < postKnown.size() && allAlreadyShown; ++i) {
                allAlreadyShown = knownItems.contains(postKnown.get(i));
            }
            // the list is unchanged only if it also has the same size
            boolean unchanged = postKnown.size() == knownItems.size() && allAlreadyShown;

            if (!unchanged) {
                if (!groups.isEmpty() && flipView != null) {
                    // Unless the user is on a cover or carousel page at index 0, the new list is
                    // queued to be built in front of the old pages. The cover page, if any, is
                    // dropped first, and the gap starts at 0 so every old page is stale. The
                    // section is suspended while stale pages remain.
                    if (currentIndex != 0 || (!section.hasSectionCover() && !section.hasCarouselItem())) {
                        if (section.hasSectionCover() || section.hasCarouselItem()) {
                            groups.remove(0);
                            flipView.removePage(0);
                        }

                        User user = FlipboardManager.instance.currentUser;
                        for (int i = 0, n = postKnown.size(); i < n; ++i) {
                            FeedItem queuedItem = postKnown.get(i);
                            if (!user.isItemMuted(queuedItem, null)) {
                                queuedItems.add(queuedItem);
                            }
                        }
                        ungroupedItems.clear();
                        // pendingRefresh marks a changed list that arrived without a reload being
                        // asked for.
                        if (!reloadWasPending) {
                            pendingRefresh = true;
                        }
                        gapIndex = 0;
                        hasGap = true;
                        section.suspended = true;
                    } else {
                        // The user is on the cover or carousel page: it is rebuilt only if its
                        // item changed, all other pages go, and the new items are queued again
                        // except covers and the carousel item.
                        FeedItem sectionCoverItem = section.sectionCoverItem;
                        if (sectionCoverItem != null && !sectionCoverItem.equals(coverItem)) {
                            showSectionCover();
                        }
                        FeedItem coverCarouselItem = section.profileCarouselItem;
                        if (coverCarouselItem != null && !coverCarouselItem.equals(lastCoverItem)) {
                            lastCoverItem = section.profileCarouselItem;
                            Group carouselGroup = SectionTemplates.createProfileCover(section, lastCoverItem);
                            if (!groups.isEmpty()) {
                                groups.remove(0);
                            }
                            addGroupAt(0, carouselGroup);
                            SectionPageView newCarousel = SectionViewAdapter.createPageForGroup((FlipboardActivity) getActivity(), section, carouselGroup, itemDisplayedCounter, this, this, navFrom);
                            newCarousel.setProfileMode();
                            newCarousel.setScrubber(scrubber);
                            newCarousel.setIsOpenedFromThirdParty(launchedExternally);
                            newCarousel.configureHeader(clickListener);
                            newCarousel.applyItems();
                            flipView.swapFlippableView(newCarousel);
                        }
                        // we keep the section cover group, if present
                        // we remove the other groups
                        groups.subList(1, groups.size()).clear();
                        while (flipView.getNumberOfPages() > 1) {
                            flipView.removePage(1);
                        }
                        ungroupedItems.clear();
                        for (FeedItem i : postKnown) {
                            if (!i.isSectionCover() && i != coverCarouselItem) {
                                addUngroupedItem(i);
                            }
                        }
                    }
                } else {
                    // With no pages yet, or no flip view, the new list simply replaces the
                    // ungrouped items.
                    ungroupedItems.clear();
                    for (FeedItem newKnownItem : postKnown) {
                        addUngroupedItem(newKnownItem);
                    }
                }
                // Ad pages are removed and the ad manager restarted before three pages are built.
                // A requested reload flips to the first page when done; more items are fetched
                // when something was new or the user is not at the top.
                clearAdPages();
                addPages(3, reloadWasPending, !allAlreadyShown || currentIndex != 0);
            }
            // A requested reload that brought nothing new either shows a changed section cover or
            // says there are no new items.
            if (allAlreadyShown && needsReloadWasPending) {
                FeedItem sectionCoverItem = section.sectionCoverItem;
                if (sectionCoverItem != null && !sectionCoverItem.equals(coverItem)) {
                    showSectionCover();
                } else {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity != null) {
                        activity.getToast().showWithIcon(0, activity.getString(R.string.no_new_items));
                    }
                }
            }
        }
        knownItems.clear();
        knownItems.addAll(postKnown);
    }

    public final void onBackToTopClicked() {
        // Needs a flip view with pages. A paused section is refreshed instead of being flipped to
        // its first page.
        if (flipView != null && flipView.getFlippableViews() != null) {
            if (section.paused) {
                refreshSection();
            } else {
                flipView.flipToFirstPage();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
        if (!section.refreshing) {
            ArrayList<Group> clone = new ArrayList<>(groups);
            int viewIndex = currentIndex;

            // make sure we do not save ad pages
            int keptIndex = 0;
            for (Iterator<Group> iter = clone.iterator(); iter.hasNext(); ) {
                Group g = iter.next();
                if (g instanceof Group.AdGroup) {
                    iter.remove();
                    if (keptIndex <= viewIndex && viewIndex > 0) {
                        --viewIndex;
                    }
                } else {
                    keptIndex++;
                }
            }
            save.putInt("current_view_index", viewIndex);
            save.putParcelableArrayList("grouped_items", clone);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        eventSubject.subject
                .onBackpressureBuffer()
                .compose(LifecycleBinder.bindFragment(this))
                .subscribe(new rx.functions.Action1<SectionUpdate>() {
                    @Override
                    public void call(SectionUpdate sectionUpdate) {
                        if (flipView != null) {
                            flipView.refresh();
                        }
                    }
                });
        // The page of the item shown in the detail view is drawn into the detail view's
        // background.
        eventSubject.subject
                .onBackpressureBuffer()
                .compose(LifecycleBinder.bindFragment(this))
                .subscribe(new SectionFragment$6(this));
        // Items the user hides or whose source is muted are flagged on their pages.
        flipboardManager.currentUser.userBusMessages.subject
                .onBackpressureBuffer()
                .compose(LifecycleBinder.bindFragment(this))
                .subscribe(new SectionFragment$7(this));
        if (section == null) {
            return null;
        }
        FlipboardManager.instance.crashInfo.lastSectionId = section.tocSection.remoteid;
        Context context = inflater.getContext();
        flipView = new SectionFlipper(context, this);
        ((FlipboardActivity) getActivity()).setFlipper(flipView);
        final FlipTarget flipTarget = this.flipView;
        // Flip state changes are observed on the main thread for as long as the fragment lives;
        // the pipelines below split them by state.
        final Observable<FlipView2> source = flipTarget.flipStates.subject
                .onBackpressureBuffer()
                .compose(LifecycleBinder.bindFragment(SectionFragment.this))
                .observeOn(AndroidSchedulers.mainThread());

        source.filter(new rx.functions.Func1<FlipView2, Boolean>() {
            @Override
            public Boolean call(FlipView2 flipView) {
                return flipView.getState() == FlipView2.State.FLIPPING;
            }
        }).doOnNext(new rx.functions.Action1<FlipView2>() {
            @Override
            public void call(FlipView2 flipView) {
                if (pendingFlip != null) {
                    pendingFlip.cancel();
                    pendingFlip = null;
                }
            }
        }).subscribe();

        // Each idle state runs onFlipIdle, then takes the index and a copy of the groups on the
        // main thread so the prefetch on the computation thread reads a snapshot, not the live
        // list.
        source.filter(new rx.functions.Func1<FlipView2, Boolean>() {
            @Override
            public Boolean call(FlipView2 flipView) {
                return flipView.getState() == FlipView2.State.IDLE;
            }
        }).doOnNext(new rx.functions.Action1<FlipView2>() {
            @Override
            public void call(FlipView2 flipView) {
                onFlipIdle();
            }
        }).map(new rx.functions.Func1<FlipView2, Pair<Integer, List<Group>>>() {
            @Override
            public Pair<Integer, List<Group>> call(FlipView2 flipView) {
                return new Pair<Integer, List<Group>>(currentIndex, new ArrayList<Group>(groups));
            }
        }).observeOn(Schedulers.computation()).doOnNext(new rx.functions.Action1<Pair<Integer, List<Group>>>() {
            @Override
            public void call(Pair<Integer, List<Group>> snapshot) {
                prefetchItems(snapshot.first, snapshot.second);
            }
        }).subscribe();

        // Marks the last page read once the user rests on it: with MarkLastPageReadDelay of 3 the
        // mark comes 3000 ms after the last idle state there, and each new idle state on that page
        // restarts the wait.
        Observable<FlipView2> flippedToLastPage = source.filter(new rx.functions.Func1<FlipView2, Boolean>() {
            @Override
            public Boolean call(FlipView2 flipView) {
                return flipView.getState() == FlipView2.State.IDLE;
            }
        }).filter(new rx.functions.Func1<FlipView2, Boolean>() {
            @Override
            public Boolean call(FlipView2 flipView) {
                return !groups.isEmpty();
            }
        }).filter(new rx.functions.Func1<FlipView2, Boolean>() {
            @Override
            public Boolean call(FlipView2 flipView) {
                return flipTarget.getCurrentViewIndex() == groups.size() - 1;
            }
        });
        flippedToLastPage.debounce(
                        (long) FlipboardManager.instance.getConfigSetting().MarkLastPageReadDelay * 1000L,
                        TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext(new rx.functions.Action1<FlipView2>() {
                    @Override
                    public void call(FlipView2 flipView2) {
                        markPageRead(flipTarget.getCurrentViewIndex(), groups);
                    }
                }).subscribe();

        source.doOnNext(new rx.functions.Action1<FlipView2>() {
            @Override
            public void call(FlipView2 flipView2) {
                if (scrubber != null) {
                    // The scrubber hides over special pages such as full-page ads and shows
                    // elsewhere.
                    scrubber.setVisibility(flipTarget.getFlippableChildAt(flipTarget.getCurrentViewIndex()) instanceof SpecialPage
                            ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }).subscribe();

        flipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down hides the overlay; returning false lets the flip view handle the
                // touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN && hintOverlay != null) {
                    hintOverlay.hide();
                }
                return false;
            }
        });

        if (isTablet) {
            // Tablet only: the scrubber goes into the parent container, not the fragment's own
            // view, which is why onViewCreated brings it to the front.
            scrubber = (SectionScrubber) View.inflate(context, R.layout.section_scrubber, null);
            String service = section.tocSection.service;
            // Services other than "nytimes" get labels that flip to the first and last page. "nytimes" gets no
            // labels.
            if (service == null || !service.equals("nytimes")) {
                scrubber.findViewById(R.id.section_scrubber_left_label).setOnClickListener(new SectionFragment$9(this));
                scrubber.findViewById(R.id.section_scrubber_right_label).setOnClickListener(new SectionFragment$10(this));
            } else {
                scrubber.hideLabels();
            }
            SectionScrubber scrubberView = scrubber;
            // The compose button stays in the layout (invisible rather than gone) when offline
            // mode hides it.
            boolean showCompose = User.isNotOfflineMode();
            FlipboardUtil.assertUiThread("SectionScrubber:showCompose");
            if (showCompose) {
                scrubberView.composeView.setVisibility(View.VISIBLE);
            } else {
                scrubberView.composeView.setVisibility(View.INVISIBLE);
            }
            scrubber.setScrubberListener(this);
            scrubber.updateAudioControl();
            parent.addView(scrubber);
        }

        // A section with a paging key is reset and loaded from its start. With no pages yet, pages
        // come from cached items, or a fresh load when the section's version is over ten minutes
        // old on the elapsed-realtime clock, or the first non-empty item list the section emits.
        // Existing groups mean a recreated view, and their pages are rebuilt.
        if (section.pagingKey != null) {
            section.reset();
            showLoadingPlaceholder();
            section.loadItemsWithCallback(false, null, null);
        } else if (groups.isEmpty()) {
            showLoadingPlaceholder();
            setLoading(true);
            if (section.hasItems()) {
                addPages(2, false, false);
            } else if (SystemClock.elapsedRealtime() - section.version > 10 * 60 * 1000) {
                // The callback is called when the server is down for maintenance (HTTP 418).
                section.loadItemsWithCallback(false, new SectionFragment$11$1(new SectionFragment$11(this)), null);
            } else {
                section.observeItems().takeFirst(new rx.functions.Func1<List<FeedItem>, Boolean>() {
                    @Override
                    public Boolean call(List<FeedItem> feedItems) {
                        return feedItems != null && !feedItems.isEmpty();
                    }
                }).subscribe(new rx.functions.Action1<List<FeedItem>>() {
                    @Override
                    public void call(List<FeedItem> feedItems) {
                        processNewItems(new ArrayList<>(feedItems), false);
                    }
                });
            }
            trackUserProfileShown();
            setScrubberPages(1);
        } else {
            // Ad groups with an asset get their page at once, bound to the screen size; other
            // groups get a null slot that is filled when the section's sidebar is observed.
            final List<Group> localGroups = new ArrayList<>(groups);
            final List<SectionPageView> pages = new ArrayList<>(localGroups.size());
            final FragmentActivity activity = getActivity();

            for (int i = 0; i < localGroups.size(); ++i) {
                Group group = localGroups.get(i);
                if (group instanceof Group.AdGroup) {
                    AdAssetPair adAsset = ((Group.AdGroup) group).adAssets;
                    if (adAsset.asset != null) {
                        SectionPageView sectionPageView = new SpecialPage(activity, group, section, navFrom, adAsset.ad);
                        AdItemView adView = (AdItemView) View.inflate(activity, R.layout.item_ad, null);
                        adView.bindAd(adAsset, DisplayUtil.getScreenWidth(), DisplayUtil.getContentHeight(activity));
                        sectionPageView.addItemView(adView);
                        sectionPageView.firstItemFullBleed = true;
                        pages.add(sectionPageView);
                    }
                } else {
                    pages.add(null);
                }
            }
            section.observeSidebar().subscribe(new rx.functions.Action1<Object>() {
                @Override
                public void call(Object sidebar) {
                    for (int pageIndex = 0; pageIndex < pages.size() && pageIndex < localGroups.size(); ++pageIndex) {
                        SectionPageView sectionPageView = pages.get(pageIndex);
                        if (sectionPageView == null) {
                            sectionPageView = SectionViewAdapter.createPageForGroup((FlipboardActivity) getActivity(), section,
                                    localGroups.get(pageIndex), itemDisplayedCounter, SectionFragment.this, SectionFragment.this, navFrom);
                        }
                        sectionPageView.configureHeader(clickListener);
                        sectionPageView.applyItems();
                        flipTarget.appendFlippableView(sectionPageView);
                    }
                    setScrubberPages(groups.size());
                    // The page shown before the rotation or restore is shown again.
                    setCurrentIndex(Math.min(currentIndex, groups.size() - 1));
                    flipTarget.setCurrentViewIndex(currentIndex);
                    setScrubberPosition(currentIndex);
                }
            });
        }
        container = new FrameLayout(context);
        container.addView(flipView);
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isTablet) {
            scrubber.bringToFront();
            if (flipView.getFlippableChildAt(flipView.getCurrentViewIndex()) instanceof SpecialPage) {
                scrubber.setVisibility(View.INVISIBLE);
            } else {
                scrubber.setVisibility(View.VISIBLE);
            }
        }
        if (pendingItem != null) {
            MeteringHelper.AccessType status = MeteringHelper.checkAccess(getActivity(), pendingItem);
            // Magazine stories the metering check allows go to DetailActivity, others to the
            // activity that stays on rotation. pendingItem is cleared so the item opens once.
            boolean onSiteStory = pendingItem.sourceMagazineURL != null && status != MeteringHelper.AccessType.NONE;

            Intent intent;
            Class targetActivity = onSiteStory ?
                    DetailActivity.class : DetailActivityStayOnRotation.class;
            intent = new Intent(getActivity(), targetActivity);
            if (source != null) {
                intent.putExtra("source", source);
            } else {
                intent.putExtra("source", "layout");
            }
            if (adManager != null) {
                intent.putExtra("pages_since_last_ad", adManager.pagesShown);
            }
            String[] p = {pendingItem.id};
            intent.putExtra("extra_item_ids", p);
            startDetailActivity(intent, pendingItem, null);

            pendingItem = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (flipView != null) {
            flipView.setOnTouchListener(null);
            flipCount += flipView.spareInt;
            flipView = null;
            hintOverlay = null;
        }

        if (adManager != null && adListener != null) {
            adManager.removeObserver(adListener);
            adListener = null;
        }

        if (section != null) {
            section.suspended = false;
            section.fetchTime = SystemClock.elapsedRealtime();
            flipboardManager.preferences.edit().putLong("last_viewed_" + section.tocSection.remoteid, section.fetchTime).apply();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppStateHelper.getInstance().removeObserver(appStateListener);
        if (section != null && sectionListener != null) {
            section.removeObserver(sectionListener);
        }
        if (audioManager != null && audioListener != null) {
            audioManager.removeObserver(audioListener);
        }
        if (adManager != null) {
            if (adListener != null) {
                adManager.removeObserver(adListener);
                adListener = null;
            }
            adManager.discardPendingAd(-1, false);
        }
        if (scrubber != null) {
            scrubber.setScrubberListener(null);
        }
        onSectionLeft(null);
    }

    public final void onSectionLeft(String nextNavFrom) {
        // Runs once per visible period. Active time is the time since resume minus paused time:
        // resumed at 10000 ms, left at 70000 ms with 15000 ms in the background gives 45000 ms.
        // Time from opened activities is added, and a total below 0 or above 12 hours is left out
        // of the event, which is still sent.
        if (visible.compareAndSet(true, false)) {
            pauseTime = SystemClock.elapsedRealtime();
            updatePausedTime();
            long activeTime = pauseTime - resumeTime - totalPausedTime;
            totalPausedTime = 0;
            if (flipView != null) {
                flipCount += flipView.spareInt;
                flipView.spareInt = 0;
            }
            // viewed section
            UsageEvent track = UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                    .set(UsageEvent.CommonEventData.partner_id, section.meta.partnerId)
                    .set(UsageEvent.CommonEventData.item_density_override, section.getProminenceOverrideType())
                    .set(UsageEvent.CommonEventData.ad_type, section.subtitle)
                    .set(UsageEvent.CommonEventData.referring_section_id, section.headline)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.type, section.tocSection.feedType)
                    .set(UsageEvent.CommonEventData.layout_time_spent, activeTime)
                    .set(UsageEvent.CommonEventData.tap_count, tapCount)
                    .set(UsageEvent.CommonEventData.number_items, itemDisplayedCounter.get())
                    .set(UsageEvent.CommonEventData.flip_count, flipCount + 1)
                    .set(UsageEvent.CommonEventData.method, "self");
            if (section.pageIndex > 0) {
                track.set(UsageEvent.CommonEventData.ad_id, section.pageIndex);
            }
            // Counters restart so the next visible period reports only its own taps, items and
            // flips.
            tapCount = 0;
            itemDisplayedCounter.set(0);
            flipCount = 0;

            final long MAX_TIME_SPENT = 12L * 60 * 60 * 1000;
            long finalTime = activeTime + extraActiveTime;
            if (finalTime <= MAX_TIME_SPENT && finalTime >= 0) {
                track.set(UsageEvent.CommonEventData.time_spent, finalTime);
            } else {
                Log.main.error("time_spent in section is too high/low to be accurate");
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_time_spent_in_section");
            }
            extraActiveTime = 0;
            if (Account.isSubscriptionService(section.tocSection.service)) {
                User user = FlipboardManager.instance.currentUser;
                track.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementState(section.tocSection.service));
                track.set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(section.tocSection.service));
            }
            track.submit();
            navFrom = nextNavFrom;
        }
    }

    private void updatePausedTime() {
        // A pause start of 0 means no pause is open, so a second foreground or resume adds
        // nothing.
        if (pauseStartTime > 0) {
            totalPausedTime += SystemClock.elapsedRealtime() - pauseStartTime;
            pauseStartTime = 0;
        }
    }

    @Override
    public void onPause() {
        // Pauses count toward paused time only while the section is visible.
        if (visible.get()) {
            pauseStartTime = SystemClock.elapsedRealtime();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Closes a pause before resuming. The activity is finished when the section is no longer
        // among the user's sections or temporary sections.
        updatePausedTime();
        super.onResume();
        Activity activity = getActivity();

        if (section != null) {
            User user = flipboardManager.currentUser;
            if (!user.sections.contains(section) && !user.tempSections.contains(section)) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public static void showContributorHint(FlipboardActivity titleSuccessActivity, Intent titleSuccessIntent) {
        // Shown once per intent: the extra is removed after the dialog is shown. Without a
        // magazine name the contributor magazines title fills the message.
        if (titleSuccessIntent.getBooleanExtra("show_contributor_hint", false)) {
            SimpleDialogFragment flipHintDialog = new SimpleDialogFragment();
            flipHintDialog.message = Format.format(titleSuccessActivity.getResources().getString(R.string.accept_invite_flip_button_hint_message),
                    titleSuccessIntent.getExtras().getString("show_contributor_hint_magazine_name", titleSuccessActivity.getString(R.string.contributor_magazines_title)));
            flipHintDialog.setPositiveText(R.string.ok_button);
            flipHintDialog.show(titleSuccessActivity.getSupportFragmentManager(), "contribute_hint");
            titleSuccessIntent.removeExtra("show_contributor_hint");
        }
    }

    public static void showNewMagazineHint(FlipboardActivity titleSuccessActivity, Intent titleSuccessIntent) {
        // Same pattern: the education dialog is shown once and its extra removed.
        if (titleSuccessIntent.getBooleanExtra("show_new_magazine_education", false)) {
            SimpleDialogFragment flipHintDialog = new SimpleDialogFragment();
            flipHintDialog.message = Format.format("%s\n\n%s", titleSuccessActivity.getString(R.string.group_mag_edu_flip_hint_text1), titleSuccessActivity.getString(R.string.group_mag_edu_flip_hint_text2));
            flipHintDialog.setPositiveText(R.string.ok_button);
            flipHintDialog.show(titleSuccessActivity.getSupportFragmentManager(), "new_magazine_hint");
            titleSuccessIntent.removeExtra("show_new_magazine_education");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        if (FlipboardManager.instance.isTilted() || v == null || FlipboardManager.instance.isOrientationUpdating()) {
            return;
        }
        FeedItem item = (FeedItem) v.getTag();
        if (item == null) return;
        if (item.isSectionCover()) {
            return;
        }
        HintManager.instance.logLocalAction("nanoTappedItem");
        HintStateStore.getInstance().recordHintAction("hint_item_taps");
        if (item.flintAd != null) {
            if (item.flintAd.item.isGroup()) {
                FLAdManager.logClick(item.clickValue, item.clickTrackingUrls);
            } else {
                FLAdManager.logClick(item.flintAd.click_value, item.flintAd.click_tracking_urls);
            }
        }
        if (item.isSection() && item.section != null && item.section.remoteid != null) {
            // create a new temporary section with common values
            FeedSectionLink link = item.getDetailSectionLink();
            Section section = FlipboardManager.instance.currentUser.findSection(link.remoteid);
            if (section == null) {
                section = new Section(link);
                FlipboardManager.instance.currentUser.addTempSection(section);
            }

            // Update section subtitle, pageIndex, and headline when opened from ad item.
            // `pageIndex` will be used to set ad_id, `headline` will be used to set `referring_section_id`, and `subtitle` contains `ad_type`.
            if (item.flintAd != null) {
                section.pageIndex = item.flintAd.ad_id;
                section.subtitle = ActionQueue.getAdCategory(item.flintAd);
                section.headline = section.tocSection.remoteid;
            }
            NavigationHelper.openSection((FlipboardActivity) getActivity(), section, "layout");

        } else if (item.isAlbum()) {
            SocialHelper.openSectionForItem(item, (FlipboardActivity) getActivity(), "item-album");
        } else {
            openItem(item, v, false);
        }
    }

    private void openItem(FeedItem item, View v, boolean fromItem) {
        // Opens a status item's comments, a video in the player, or a detail view. On tablets, or
        // with the detail-to-detail preference, the detail view gets the ids of every item on
        // every page, in page order, to swipe through.
        Intent intent;
        if (item.isStatus()) {
            SocialHelper.openComments(item, section, (FlipboardActivity) getActivity(), "layout_item");
            intent = null; // a social activity is opened
        } else if (FlipboardManager.instance.preferences.getBoolean("detail_to_detail_on_phone", false) ||
                FlipboardApplication.instance.isTabletLayout) {
            intent = new Intent(getActivity(), DetailActivity.class);

            List<String> postItemIds = new ArrayList<String>();

            // Pass item ids for the detail activity to swipe on.
            // For albums, pass the ids of the images shown by the album template on that page.
            for (int pageIndex = 0; pageIndex < groups.size(); pageIndex++) {
                Group group = groups.get(pageIndex);
                for (FeedItem groupItem : group.items) {
                    if (groupItem.type != null && !groupItem.isSection() && !groupItem.isStatus()) {
                        if (groupItem.isAlbum()) {
                            FlipTarget flipTarget = flipView;
                            if (flipTarget != null) {
                                SectionPageView pageView = (SectionPageView) flipTarget.getFlippableChildAt(pageIndex);
                                if (pageView != null) {
                                    View maybeAlbumView = pageView.itemViews.get(0).getView();
                                    if (maybeAlbumView instanceof AlbumItemView) {
                                        SectionPageTemplate template = ((AlbumItemView) maybeAlbumView).getAlbumTemplate();
                                        if (template != null && groupItem.items != null) {
                                            int maxIndex = Math.min(template.getNumberOfItems(), groupItem.items.size());
                                            for (int photoIndex = 0; photoIndex < maxIndex; photoIndex++) {
                                                postItemIds.add(groupItem.items.get(photoIndex).id);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (groupItem.id != null) {
                            postItemIds.add(groupItem.id);
                        } else if (groupItem.referredByItems != null) {
                            for (FeedItem referrer : groupItem.referredByItems) {
                                postItemIds.add(referrer.id);
                            }
                        }
                    }
                }
            }
            String[] postItemIdsArray = new String[postItemIds.size()];
            postItemIds.toArray(postItemIdsArray);
            intent.putExtra("source", "layout");
            intent.putExtra("extra_item_ids", postItemIdsArray);
            intent.putExtra("sid", section.tocSection.remoteid);
        } else if (item.isVideo()) {
            VideoUtil.launchVideo(getActivity(), item, section.tocSection.remoteid, true);
            tapCount++;
            intent = null;
        } else {
            MeteringHelper.AccessType status = MeteringHelper.checkAccess(getActivity(), item);
            // A magazine story the metering check allows opens in DetailActivity, anything else in
            // the activity that stays on rotation. The story's URL is rewritten to the CDN host
            // before launching.
            boolean onSiteStory = item.sourceMagazineURL != null && status != MeteringHelper.AccessType.NONE;

            if (item.sourceMagazineURL != null) {
                item.sourceMagazineURL = FlipboardUtil.rewriteCdnHost(item.sourceMagazineURL);
            }
            Class targetActivity = onSiteStory ?
                    DetailActivity.class : DetailActivityStayOnRotation.class;
            intent = new Intent(getActivity(), targetActivity);
            if (fromItem && source != null) {
                intent.putExtra("source", source);
            } else {
                intent.putExtra("source", "layout");
            }
            intent.putExtra("sid", section.tocSection.remoteid);
        }
        if (intent != null) {
            if (adManager != null) {
                intent.putExtra("pages_since_last_ad", adManager.pagesShown);
            }
            startDetailActivity(intent, item, v);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startDetailActivity(Intent intent, FeedItem item, View v) {
        ItemUsage.recordItemView(item);

        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("extra_opened_from_section_fragment", true);
        if (FlipboardApplication.instance.isTabletLayout && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                && v != null) {
            // scale up the view that was tapped as an animation
            int[] location = new int[2];
            v.getLocationInWindow(location);
            Bundle results = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
            getActivity().startActivityForResult(intent, 20034, results);
        } else {
            getActivity().startActivityForResult(intent, 20034);
            if (item.isImage()) {
                getActivity().overridePendingTransition(R.anim.fade_in, 0);
            }
        }
        tapCount++;
    }

    /**
     * Static and given its own groups list, so it runs on any thread. It prefetches data for the
     * current page and the five after it: index 4 of 20 pages covers pages 4 to 9. Referred-to
     * items are included, and each item is replaced by its primary item.
     */
    static void prefetchItems(int newIndex, List<Group> groups) {
        List<FeedItem> items = new LinkedList<FeedItem>();
        // Get items near the current index
        int groupsRangeStart = Math.max(0, newIndex);
        int groupsRangeEnd = Math.min(groups.size(), newIndex + 6);
        int i = groupsRangeStart;
        while (i < groupsRangeEnd) {
            for (FeedItem fi : groups.get(i).items) {
                items.add(fi);
                if (fi.refersTo != null) {
                    items.add(fi.refersTo);
                }
            }
            i++;
        }
        if (items.size() != 0) {
            List<FeedItem> realItems = new ArrayList<FeedItem>(3);
            for (FeedItem item : items) {
                realItems.add(item.getPrimaryItem());
            }
            FlipboardManager.instance.fetchInitialDataForItems(realItems);
        }
    }

    /**
     * Main thread only; every change also runs the stale-page check.
     */
    final void setCurrentIndex(int newIndex) {
        FlipboardUtil.assertUiThread("SectionFragment:setCurrentViewIndex");
        currentIndex = newIndex;
        nukeOldPages();
    }

    /**
     * Runs when the user stands on a fresh page before the gap and no flip is running. Pages from
     * the end back to the gap are removed, and the full item list goes through the load-more path
     * so items after the known ones are queued. More pages are built, or the next page of the feed
     * is loaded. If the flip view runs out of pages first, the section is reopened.
     */
    final void nukeOldPages() {
        FlipboardUtil.assertUiThread("SectionFragment:tryNukeOldPages");
        List<FeedItem> originalSourceItems = section.items;
        boolean possiblyErase = originalSourceItems != null && hasGap && gapIndex > currentIndex && flipView.getRunningFlips() == 0;
        if (possiblyErase) {
            templateLog.info("Section had a gap before index " + gapIndex + ", nuking " + (groups.size() - gapIndex) + " pages");

            hideLoadingPlaceholder();

            while (gapIndex < groups.size()) {
                templateLog.info("Removing page at index " + (flipView.getNumberOfPages() - 1));
                if (flipView.getNumberOfPages() > 0) {
                    flipView.removePage(flipView.getNumberOfPages() - 1);
                    groups.remove(groups.size() - 1);
                } else {
                    UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "fewer_flippable_views_than_groups_when_nuking");
                    if (getActivity() instanceof SectionActivity) {
                        ((SectionActivity) getActivity()).showSection(section.tocSection.remoteid, "reset");
                    }
                    return;
                }
            }

            checkViewGroupSizes("nuking");

            templateLog.info("Pages left after nuke: " + groups.size());

            hasGap = false;
            gapIndex = 0;
            final List<FeedItem> items = new ArrayList<FeedItem>();
            if (newItems != null) {
                items.addAll(newItems);
            }
            items.addAll(originalSourceItems);
            processNewItems(items, false);
            section.suspended = false;

            if (!ungroupedItems.isEmpty()) {
                addPages(3, false, true);
            } else {
                section.loadPageWithKey(false, null, null);
            }
        }
    }

    final void checkViewGroupSizes(String context) {
        // Sanity check.
        // Views and Groups should always be in sync
        if (flipView.getNumberOfPages() != groups.size() && !sizeMismatchReported) {
            if (FlipboardManager.instance.isInternalInstall) {
                Exception e = new IllegalStateException("Size mismatch: Views are "
                        + flipView.getNumberOfPages() + " and Groups are " + groups.size()
                        + " after " + context);
                e.fillInStackTrace();
                ExceptionHandler.saveException(e, new HockeyCrashListener());
            } else {
                UsageTracker.logPerformance(
                        UsageEvent.EventAction.unwanted, "different_number_of_views_than_groups_after_" + context);
                sizeMismatchReported = true;
            }
        }
    }

    public final void markPageRead(int index, List<Group> sourceGroups) {
        // Marks unread readable items on the page, and a franchise group's parent item, read. A
        // negative or out-of-range index skips that, but the section-wide call with a null item
        // still runs.
        if (markPagesRead) {
            if (index >= 0) {
                templateLog.debug("Marking page %d as read", index);
            }

            FlipTarget flipView = this.flipView;
            if (index >= 0 && index < sourceGroups.size() && flipView != null) {
                List<FeedItem> items = groups.get(index).items;

                for (FeedItem item : items) {
                    if (item.canRead && !item.isRead) {
                        FlipboardManager.instance.markItemRead(section, item);
                    }
                }

                Group group = sourceGroups.get(index);
                FeedItem franchise = group.franchise == null ? null : group.franchise.parentItem;
                if (franchise != null && franchise.canRead && !franchise.isRead) {
                    FlipboardManager.instance.markItemRead(section, franchise);
                }
            }
            FlipboardManager.instance.markItemRead(section, null);
        }
    }

    final void addPages(final int minimumWatermark, final boolean extractAddedPage, final boolean fetchMore) {

        FlipboardUtil.assertUiThread("SectionFragment:addPages");

        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity == null || detached) {
            return;
        } else if (!addingPages.compareAndSet(false, true)) {
            return;
        }

        final boolean isQueuePresent = !queuedItems.isEmpty();

        final List<FeedItem> unprocessedItems;
        final ArrayList<Group> precedingGroups;
        // A queue is built from the top with no preceding groups; ungrouped items continue after
        // all existing groups.
        if (isQueuePresent) {
            unprocessedItems = queuedItems;
            precedingGroups = new ArrayList<Group>();
        } else {
            unprocessedItems = ungroupedItems;
            // copy all groups before
            precedingGroups = new ArrayList<Group>(groups);
        }

        if (unprocessedItems.isEmpty()) {
            loadMoreIfNeeded();
            addingPages.set(false);
        } else if (pendingItem != null && unprocessedItems.size() == 1) {
            openItem(pendingItem, null, true);
            addingPages.set(false);
            activity.finish();
        } else {
            pendingItem = null;

            // The builder works from snapshots taken on the main thread, while placed items are
            // later removed from the live list.
            final ArrayList<FeedItem> unprocessedSnapshot = new ArrayList<>(unprocessedItems);
            final ArrayList<SidebarGroup> sidebarSnapshot = new ArrayList<>(sidebarGroups);
            final int[] queuedPages = {0};

            Observable.just((Object) unprocessedItems)
                    .compose(LifecycleBinder.bindFragment(this))
                    .subscribeOn(Schedulers.computation())
                    .doOnNext(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object items) {
                            prefetchItems(currentIndex, precedingGroups);
                        }
                    })
                    .flatMap(new rx.functions.Func1<Object, Observable<Group>>() {
                        @Override
                        public Observable<Group> call(Object items) {
                            Object built = new SectionFragment$35(SectionFragment.this, minimumWatermark, precedingGroups,
                                    unprocessedSnapshot, isQueuePresent, sidebarSnapshot).call(items);
                            return built == null ? Observable.<Group>empty() : Observable.from((List<Group>) built);
                        }
                    })
                    .filter(Filters.NON_NULL)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new rx.functions.Func1<Group, Observable<Pair<Group, ChildGenerator>>>() {
                        @Override
                        public Observable<Pair<Group, ChildGenerator>> call(Group group) {
                            return Observable.just(new Pair<Group, ChildGenerator>(group,
                                    new SectionFragment$33$1(new SectionFragment$33(SectionFragment.this, activity), group)));
                        }
                    })
                    .filter(new rx.functions.Func1<Pair<Group, ChildGenerator>, Boolean>() {
                        @Override
                        public Boolean call(Pair<Group, ChildGenerator> pair) {
                            // Appended groups equal to one already on a page are dropped; queued
                            // groups are always placed, since they replace stale pages.
                            return isQueuePresent || !groups.contains(pair.first);
                        }
                    })
                    .toList().flatMap(groupSubject)
                    .flatMap(new rx.functions.Func1<Pair<Group, ChildGenerator>, Observable<Group>>() {
                        @Override
                        public Observable<Group> call(Pair<Group, ChildGenerator> pair) {
                            if (isQueuePresent) {
                                // Pages of a refresh go in front of the stale pages, in order, and
                                // the page shown stays the same.
                                addGroupAt(queuedPages[0], pair.first);
                                flipView.addFlippableView(queuedPages[0]++, null, pair.second);
                                // Worked case: the user is on page 4 while three queued pages
                                // arrive; queuedPages becomes 1, 2, 3 and currentIndex 5, 6, 7, so
                                // the same page stays in view.
                                if (queuedPages[0] <= currentIndex) {
                                    currentIndex++;
                                }
                            } else {
                                addGroup(pair.first);
                                flipView.addFlippableView(-1, null, pair.second);
                            }
                            return Observable.just(pair.first);
                        }
                    })
                    .doOnNext(new rx.functions.Action1<Group>() {
                        @Override
                        public void call(Group group) {
                            setScrubberPages(groups.size());
                        }
                    })
                    .flatMap(new rx.functions.Func1<Group, Observable<Group>>() {
                        @Override
                        public Observable<Group> call(Group group) {
                            if (group.pagebox != null) {
                                sidebarGroups.remove(group.pagebox);
                            }
                            return Observable.just(group);
                        }
                    })
                    .doOnNext(new rx.functions.Action1<Group>() {
                        @Override
                        public void call(Group group) {
                            // Each placed group's items (a franchise's parent item, a list's
                            // referring items) leave the live list so they are not built again.
                            unprocessedItems.removeAll((List<FeedItem>) new SectionFragment$29(SectionFragment.this).call(group));
                        }
                    })
                    .doOnCompleted(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            // Releases the build before the steps below, since insertAdPage claims
                            // the same flag.
                            addingPages.set(false);
                            if (extractAddedPage && flipView != null) {
                                flipView.flipToFirstPage();
                            }
                            if (fetchMore) {
                                loadMoreIfNeeded();
                            }
                            // The start page asked for is shown once it is built.
                            if (initialPageIndex >= 0 && initialPageIndex < groups.size() && flipView != null) {
                                setCurrentIndex(initialPageIndex);
                                flipView.setCurrentViewIndex(initialPageIndex);
                                initialPageIndex = -1;
                            }
                            // An ad that became ready during the build is placed now, then end
                            // pages are added.
                            insertAdPage(adManager);
                            addEndPages();
                        }
                    })
                    .subscribe(new SimpleSubscriber<Group>() {
                        @Override
                        public void onError(Throwable e) {
                            // An error releases the build so later calls can run.
                            addingPages.set(false);
                        }
                    });
        }
    }

    /**
     * After a page build: at the end of the feed, once every item is on a page, a refresh page
     * closes the section (after any ad pages); and when the session asks for a rate-me card, it
     * goes first among the items still to be placed.
     */
    final void addEndPages() {
        FlipTarget flipTarget = flipView;
        if (flipTarget == null) {
            return;
        }
        // Only once the feed's end is reached and every item is placed, and only if the last page
        // is not already a refresh page, so at most one is added.
        if (section.endReached && ungroupedItems.isEmpty() && !groups.isEmpty() && groups.get(groups.size() - 1).type != Group.Type.REFRESH) {
            clearAdPages();
            Group refreshGroup = SectionTemplates.createRefreshGroup(section);
            addGroup(refreshGroup);
            SectionPageView page = createBackToTopPage(flipTarget.getContext(), refreshGroup);
            page.configureHeader(clickListener);
            page.setScrubber(scrubber);
            flipTarget.appendFlippableView(page);
        }
        if (!groups.isEmpty() && sessionFlag.getAndSet(false)) {
            FeedItem rateMe = new FeedItem();
            rateMe.type = FeedItem.TYPE_RATE_ME;
            // The time keeps each card's id unique.
            rateMe.id = "synthethic-rate-me-" + System.currentTimeMillis();
            // The rate-me card goes first among waiting items, so the next page build places it.
            // The launch count and time stored with it record when it was shown.
            ungroupedItems.add(0, rateMe);
            flipboardManager.preferences.edit().putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", System.currentTimeMillis()).apply();
        }
    }

    final void loadMoreIfNeeded() {
        // fetch more items if this stuff is less than some number of pages
        if (ungroupedItems.size() < 20 && !section.isFromItem() && section.hasItems()) {
            if (section.loadPageWithKey(false, null, null)) {
                setLoading(true);
            }
        }
    }

    // groups should only be added on the main thread
    final void addGroup(Group group) {
        addGroupAt(groups.size(), group);
    }

    /**
     * Main thread only. The first group after the placeholder page hides it and starts ads if no
     * manager exists yet.
     */
    final void addGroupAt(int pos, Group group) {
        FlipboardUtil.assertUiThread("addGroup with index");

        groups.add(pos, group);
        templateLog.info("Adding group at index " + pos);
        // Inserting at or before the gap moves it: a gap at 3 and an insert at 1 make it 4, so the
        // stale pages keep their marker.
        if (hasGap && pos <= gapIndex) {
            ++gapIndex;
            templateLog.info("Gap moved, now at " + gapIndex);
        }
        if (loadingPlaceholder) {
            hideLoadingPlaceholder();
            if (adManager == null && section.hasItems()) {
                ensureAdManager(flipView != null ? flipView.getCurrentViewIndex() : 0);
                updateAdImpressions(pos);
            }
        }
    }

    @Override
    public void onScrubberPositionChanged(final int position) {
        if (flipView != null && !(flipView.getFlippableChildAt(position) instanceof SpecialPage)) {
            flipView.setCurrentViewIndex(position);
        }
        final List<Group> snapshot = new ArrayList<>(groups);
        flipboardManager.runInBackground("SectionFragment:onScrubberPositionChanged", new Runnable() {
            @Override
            public void run() {
                prefetchItems(position, snapshot);
            }
        });
    }

    @Override
    public void onFlipIdle() {
        if (flipView != null) {
            int previousIndex = currentIndex;
            setScrubberPosition(flipView.getCurrentViewIndex());
            setCurrentIndex(flipView.getCurrentViewIndex());
            flipView.refresh();
            if (flipView.getCurrentViewIndex() >= flipView.getNumberOfPages() - 3) {
                addPages(3, false, true);
            }
            int viewIndex = currentIndex;
            if (adManager != null) {
                updateAdImpressions(viewIndex);
                // An ad that waited for enough pages to be shown is placed now.
                insertAdPage(adManager);
            }
            if (previousIndex != currentIndex) {
                // The page flipped past is marked read.
                if (wasPreviouslyLoaded) {
                    markPageRead(previousIndex, new ArrayList<>(groups));
                }
                HintManager.instance.logLocalAction("layoutViewFlips");
            }
        }
    }

    final int getFlipWidth() {
        // Before layout the flip view reports 0, so the screen width is used.
        int width = 0;
        if (flipView != null) {
            width = flipView.getWidth();
        }
        return width == 0 ? DisplayUtil.getScreenWidth() : width;
    }

    final int getFlipHeight() {
        // Same fallback for height, using the screen height.
        int height = 0;
        if (flipView != null) {
            height = flipView.getHeight();
        }
        return height == 0 ? DisplayUtil.getScreenHeight() : height;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SectionFlipper sectionFlipView = (SectionFlipper) flipView;

        switch (item.getItemId()) {
        case R.id.menu_flip_compose: {
            ActionQueue.createMagazineEvent("flip_compose").submit();
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            FeedSectionLink feedSectionLink = section.getMeta().profileSectionLink;
            String remoteId = this.section.tocSection.remoteid;
            Intent composeIntent = new Intent(activity, FlipComposeActivity.class);
            composeIntent.putExtra("remoteId", remoteId);
            composeIntent.putExtra("sectionLink", feedSectionLink.sourceURL);
            activity.startActivityForResult(composeIntent, 20036);
            return true;
        }
        case R.id.section_open_content_drawer:
            ContentDrawerTabletActivity.openToCategory(getActivity(), null);
            if (scrubber != null) {
                scrubber.setVisibility(View.INVISIBLE);
            }
            return true;

        case R.id.section_sync_offline:
            // Syncs this one section for offline use.
            new FeedSyncTask((FlipboardActivity) getActivity(), Collections.singletonList(section)).start();
            return true;

        case R.id.section_item_prominence_override:
            Intent settingsIntent = new Intent(getActivity(), SettingsDensityActivity.class);
            settingsIntent.putExtra("sid", section.tocSection.remoteid);
            startActivityForResult(settingsIntent, 20035);
            return true;

        case R.id.section_shopping_cart:
            String site = section.getMeta().ecommerceCheckoutURL;
            if (site != null) {
                FlipboardUtil.openFlipmagArticle(getActivity(), site);
            }
            UsageEvent.create(UsageEvent.EventAction.view_cart, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.item_partner_id, section.meta.partnerId)
                    .submit();
            return true;

        case R.id.section_share_section: {
            Observable<String> o = ApiService.getShareUrl((FlipboardActivity) getActivity(), section.tocSection.remoteid, section.getTitle(),
                    section.tocSection.getImage(), false);
            o.doOnNext(new rx.functions.Action1<String>() {
                @Override
                public void call(String url) {
                    DisplayUtil.shareText(getActivity(), url);
                }
            }).compose(LifecycleBinder.bindFragment(this)).subscribe(new SimpleSubscriber<String>());
        }
        return true;

        case R.id.section_edit_magazine:
            Intent magazineSettingsIntent = MagazinePreferencesActivity.createIntent(section, ((FlipboardActivity) getActivity()));
            if (magazineSettingsIntent != null) {
                startActivityForResult(magazineSettingsIntent, 20983);
            } else {
                ActivityDialogs.showErrorDialog(((FlipboardActivity) getActivity()), getString(R.string.generic_social_error_message_generic), null, false);
            }
            return true;
        case R.id.section_remove_self_as_contributor:
            removeSelfAsContributor();
            return true;
        case R.id.section_flip_into: {
            final FlipboardActivity flipboardActivity = (FlipboardActivity) getActivity();
            Observable<String> o = ApiService.getShareUrl(flipboardActivity, section.tocSection.remoteid, section.getTitle(),
                    section.tocSection.getImage(), false);
            o.doOnNext(new rx.functions.Action1<String>() {
                @Override
                public void call(String shortLink) {
                    Intent flipIntent = new Intent(flipboardActivity, FlipComposeActivity.class);
                    flipIntent.putExtra("remoteId", section.tocSection.remoteid);
                    flipIntent.putExtra("sectionLink", shortLink);
                    flipboardActivity.startActivity(flipIntent);
                }
            }).subscribe(new SimpleSubscriber<String>());
        }
        return true;
        case R.id.section_open_compose:
            startActivity(new Intent(getActivity(), ComposeActivity.class).putExtra("extra_section_id", section.tocSection.remoteid));
            return true;

        case R.id.section_open_search:
            HintManager.instance.logLocalAction("nanoSearchButtonTapped");
            // Phones open discovery only in debug builds; tablets open search.
            if (!FlipboardApplication.instance.isTabletLayout) {
                if (FlipboardManager.instance.isDebug) {
                    ((SectionActivity) getActivity()).showDiscovery();
                }
            } else {
                Intent startSearchIntent = new Intent(getActivity(), SearchTabletActivity.class);
                getActivity().startActivity(startSearchIntent);
            }
            return true;

        case R.id.section_insert_native_ad: {
            com.facebook.ads.NativeAd facebookNativeAd = new com.facebook.ads.NativeAd((FlipboardActivity) getActivity(), "YOUR_PLACEMENT_ID");
            facebookNativeAd.adListener = new FacebookNativeAdListener() {
                @Override
                public void adError(Exception e) {
                    FLAdManager.log.info("failed to load native facebook ad: %s", e.toString());
                }

                @Override
                public void adLoaded(Ad ad) {
                    onNativeAdReceived(ad);
                }
            };
            facebookNativeAd.loadAd();
            return true;
        }

        case R.id.section_reset_cover_magazine:
            SectionUpdater.resetCover(section, null, new Action2<Boolean, Exception>() {
                @Override
                public void call(Boolean success, Exception error) {
                    refreshSection();
                }
            });
            return true;
        case R.id.section_to_top:
            sectionFlipView.flipToFirstPage();
            if (adManager != null) {
                // The flip to the top is reported to the ad manager on a later main-thread turn,
                // with the index read right after the flip call.
                final int currentIndex = sectionFlipView.getCurrentViewIndex();
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adManager.onNavigationAction(currentIndex);
                        updateAdImpressions(currentIndex);
                    }
                });
            }
            return true;

        case R.id.section_mute_user: {
            // A synthetic status item carries the profile's author details so the mute
            // confirmation can name the user.
            FeedItem i = new FeedItem();

            i.type = "status";
            FeedSectionLink profileLink = section.getMeta().profileSectionLink;
            i.authorDisplayName = profileLink.title;
            i.userid = profileLink.userID;
            i.authorUsername = profileLink.username;

            i.service = "flipboard";
            SocialHelper.confirmMuteUser((FlipboardActivity) getActivity(),
                    null, i, null);
        }
        return true;

        case R.id.section_block_user_toggle: {
            // Blocking asks for confirmation first and unblocking does not. Either way the request
            // runs on the io scheduler, refreshes the section on success and rebuilds the options
            // menu when complete.
            final Observable blockRequest = (section.isBlocked()
                    ? ApiService.getClient().unblock(Collections.singletonList(section.tocSection.userid), "flipboard")
                    : ApiService.getClient().block(Collections.singletonList(section.tocSection.userid), "flipboard"))
                    .subscribeOn(Schedulers.io())
                    .compose(LifecycleBinder.bindFragment(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object response) {
                            // flip the flag before the refresh starts: the refresh sets it from the server on its own thread
                            new SectionFragment$48(SectionFragment.this).call();
                            refreshSection();
                        }
                    })
                    .doOnError(new SectionFragment$47(this))
                    .doOnCompleted(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.supportInvalidateOptionsMenu();
                            }
                        }
                    });
            if (section.isBlocked()) {
                blockRequest.subscribe(new SimpleSubscriber());
                return true;
            }
            SocialHelper.confirmBlockUser((FlipboardActivity) getActivity(), section, new DialogListenerAdapter() {
                @Override
                public void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
                    blockRequest.subscribe(new SimpleSubscriber());
                }
            });
            return true;
        }

        case R.id.section_fake_refresh_new_items: {
            // generate fake items and inject them into the refresh stream
            if (section.setInProgress(true)) {
                // valid state for a refresh, lets fake it

                if (newItems == null) {
                    newItems = new ArrayList<FeedItem>();
                }
                final List<FeedItem> fakeItems = new ArrayList<FeedItem>();

                String currentDateAsString = new SimpleDateFormat("E HH:mm:ss").format(new Date());

                // Ten synthetic posts, titled and identified by the current time and a number from
                // 1 to 10, are put at the front of newItems.
                for (int index = 0; index < 10; ++index) {
                    String tag = Format.format("%s item %d", currentDateAsString, index + 1);
                    FeedItem fakeItem = new FeedItem();
                    fakeItem.id = tag;
                    fakeItem.title = tag;
                    fakeItem.dateCreated = System.currentTimeMillis() / 1000;
                    fakeItem.type = "post";
                    fakeItem.service = "fake-synthetic";
                    newItems.add(index, fakeItem);
                }
                fakeItems.addAll(newItems);
                fakeItems.addAll(section.getItems());
                // On the first page a reload with progress is staged; elsewhere only a toast
                // appears. The items are handed on two seconds later.
                if (currentIndex == 0) {
                    showFeedFetchProgress();
                    needsReload = true;
                    reloadPending = true;
                } else {
                    FlipboardActivity flipboardActivity = (FlipboardActivity) getActivity();
                    if (flipboardActivity != null) {
                        ProgressToast.makeText(flipboardActivity, "Refreshing", Toast.LENGTH_SHORT).show();
                    }
                }

                FlipboardManager.instance.postDelayedToMain(2000L, new SectionFragment$44(this, fakeItems));
            } else {
                FlipboardActivity flipboardActivity = (FlipboardActivity) getActivity();
                flipboardActivity.getToast().showWithIcon(R.drawable.progress_fail, "Section is already fetching");
            }
        }
        return true;
        default:
            return false;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Started from the activity, so the request code reaches its onActivityResult unchanged
        // rather than encoded with the fragment's index.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 20023) {
            if (highlightView != null) {
                highlightView.setBackgroundResource("use_white_icons".equals(highlightView.getTag()) ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                String sid = data.getStringExtra("sid");

                // Only navigate to the given section if it's different from the current one.
                if (!section.matchesRemoteId(sid)) {
                    Section tempSection = flipboardManager.currentUser.findSection(sid);
                    if (tempSection == null) {
                        // An unknown section gets a temporary entry with placeholder strings so it
                        // can be opened.
                        tempSection = new Section(sid, "Title", "Service", "image", false);
                        flipboardManager.currentUser.addTempSection(tempSection);
                    }
                    Intent intent = tempSection.createIntent(getActivity(), "masthead");
                    startActivity(intent);
                }
            }
        } else if (requestCode == 20034) {
            if (data != null) {
                // If flipped, find the page of the item the detail view ended on
                String newCurrentItemId = data.getStringExtra("extra_result_item_id");
                final int index = indexOfItem(newCurrentItemId);
                boolean didChange = (index >= 0) && (index != currentIndex);
                int indexToSet;
                if (didChange) {
                    setCurrentIndex(index);
                    FlipTarget flipView = this.flipView;
                    if (this.flipView != null) {
                        flipView.setCurrentViewIndex(index);
                        setScrubberPosition(index);
                    }
                    indexToSet = index;
                } else {
                    indexToSet = currentIndex;
                }
                if (adManager != null) {
                    adManager.onNavigationAction(indexToSet);
                    updateAdImpressions(indexToSet);
                }
                if (data.getBooleanExtra("extra_result_is_flipmag", false) || didChange) {
                    final List<Group> snapshot = new ArrayList<>(groups);
                    FlipboardManager.instance.runInBackground("SectionFragment:onAcitivtyResult:REQUEST_CODE_DETAIL_VIEW", new Runnable() {
                        @Override
                        public void run() {
                            prefetchItems(index, snapshot);
                        }
                    });
                }
            }
        } else if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Invite acceptance (request 7737): an accepted invite arrives as JSON; leaving
                // without one closes a section that has no items.
                Invite returnedInvite = JsonUtils.fromJson(data.getStringExtra("extra_invite"), Invite.class);
                acceptInvite(returnedInvite);
            } else if (!section.hasItems()) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (requestCode == 20035) {
            // A changed density restarts the section with no transition.
            if (!CommonUtils.equal(section.getProminenceOverrideType(), itemDensity)) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                startActivity(section.createIntent(activity, "prominenceOverride"));
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        } else if (requestCode == 20983) {
            // Result 0 from the magazine settings runs SectionFragment$51; result 1 closes the
            // section.
            if (resultCode == 0) {
                new SectionFragment$51(this).run();
            } else if (resultCode == 1) {
                getActivity().finish();
            }
        } else if (requestCode == 20036 && resultCode == Activity.RESULT_OK) {
            FlipboardManager.instance.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshSection();
                }
            });
        }

        // calculate active time
        if (data != null) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                // Time spent in the opened activity adds to this section's time. A page count of
                // -1 means none came back and the ad manager keeps its own.
                extraActiveTime += extras.getLong("extra_result_active_time", 0);
                if (adManager != null) {
                    int pagesSinceLastAd = extras.getInt("pages_since_last_ad", -1);
                    if (pagesSinceLastAd >= 0) {
                        adManager.pagesShown = pagesSinceLastAd;
                    }
                }
            }
        }
    }

    /**
     * Page index of the first group holding the id: album images and, for items without an id,
     * their referrers are matched too; -1 when not found or before any groups exist.
     */
    final int indexOfItem(String itemId) {
        if (groups == null) {
            return -1;
        }

        boolean found = false;
        int index = 0;
        while (index < groups.size() && !found) {
            Group group = groups.get(index);
            List<FeedItem> items = group.items;
            for (int j = 0; j < items.size() && !found; ++j) {
                FeedItem target = items.get(j);
                String targetId = target.id;
                if (target.isAlbum()) {
                    for (int i = 0; i < target.items.size() && !found; ++i) {
                        FeedItem item = target.items.get(i);
                        found = (item.id.equals(itemId));
                    }
                } else if (targetId == null) {
                    if (target.referredByItems != null && !target.referredByItems
                            .isEmpty()) {
                        for (int i = 0; i < target.referredByItems.size() && !found; ++i) {
                            FeedItem referrer = target.referredByItems.get(i);
                            found = (referrer.id.equals(itemId));
                        }
                    }
                } else {
                    found = targetId.equals(itemId);
                }
            }
            if (!found) {
                ++index;
            }
        }
        if (!found) {
            index = -1;
        }
        return index;
    }

    public final void flagItem(FeedItem item, int reasonResId) {
        // Replaces the item's view with a flagged view showing the reason text, at the same
        // position in the page's item list; the page is found by counting groups up to the one
        // holding the item.
        SectionFlipper flipView = (SectionFlipper) this.flipView;
        if (flipView != null) {
            Group groupContainingItem = null;
            int pageViewIndex = 0;
            for (Group group : groups) {
                if (group.items.contains(item)) {
                    groupContainingItem = group;
                    break;
                } else {
                    ++pageViewIndex;
                }
            }
            if (groupContainingItem != null) {
                SectionPageView pageView = (SectionPageView) flipView.getFlippableChildAt(pageViewIndex);
                if (pageView != null) {
                    int itemViewCount = pageView.itemViews.size();
                    for (int postItemIndex = 0; postItemIndex < itemViewCount; ++postItemIndex) {
                        PostItemHolder postItemHolder = pageView.itemViews.get(postItemIndex);
                        FeedItem postItem = postItemHolder.getItem();
                        if (postItem != null && postItem.equals(item)) {
                            pageView.itemViews.remove(postItemHolder);
                            pageView.removeView(postItemHolder.getView());
                            PostItemHolder newPostItemHolder = new InflatedItemView(pageView.getContext(), pageView, R.layout.flagged_item);
                            TextHost textHost = (TextHost) newPostItemHolder.getView().findViewById(R.id.removed_text);
                            textHost.setText(pageView.getResources().getString(reasonResId));
                            pageView.itemViews.add(postItemIndex, newPostItemHolder);
                            pageView.addView(newPostItemHolder.getView());
                        }
                    }
                }
            }
        }
        itemsFlagged = true;
    }

    /**
     * The cover group replaces group 0 and its page is built and handed to the flip view;
     * coverItem records which cover is shown.
     */
    public final void showSectionCover() {
        coverItem = section.sectionCoverItem;
        Group coverGroup = SectionTemplates.createTypedGroup(section, coverItem, Group.Type.SECTION_COVER);
        SectionPageView coverPage = SectionViewAdapter.createPageForGroup((FlipboardActivity) getActivity(), section, coverGroup, itemDisplayedCounter, this, this, navFrom);
        if (!groups.isEmpty()) {
            groups.remove(0);
        }
        addGroupAt(0, coverGroup);
        coverPage.setScrubber(scrubber);
        coverPage.configureHeader(clickListener);
        coverPage.applyItems();
        flipView.swapFlippableView(coverPage);
    }

    public final void updateScrubber() {
        if (scrubber != null) {
            scrubber.updateAudioControl();
        }
    }

    final void setScrubberPages(int num) {
        if (scrubber != null) {
            scrubber.setNumberOfPages(num);
        }
    }

    final void setScrubberPosition(int position) {
        if (scrubber != null) {
            scrubber.setPosition(position);
        }
    }

    final void setLoading(boolean loading) {
        // Tablets show loading on the scrubber; phones add or remove the placeholder page, only
        // when its state changes.
        if (scrubber != null) {
            scrubber.setLoading(loading);
        } else if (flipView != null) {
            if (loading && !loadingPlaceholder) {
                showLoadingPlaceholder();
            } else if (!loading && loadingPlaceholder) {
                hideLoadingPlaceholder();
            }
        }
    }

    private void ensureAdManager(final int currentPageIndex) {
        // Nothing happens until the section has items. The manager and its listener are each
        // created once under adLock with a second null check; the manager starts at the given page
        // only when just created.
        if (section.hasItems()) {
            boolean needsInitialization;
            if (adManager == null) {
                synchronized (adLock) {
                    if (adManager == null) {
                        adManager = FLAdManager.create(section.tocSection.remoteid);
                        needsInitialization = true;
                    } else {
                        needsInitialization = false;
                    }
                }
            } else {
                needsInitialization = false;
            }
            Observer<FLAdManager, FLAdManager.Message, Ad> newListener = null;
            if (adListener == null) {
                synchronized (adLock) {
                    if (adListener == null) {
                        newListener = new Observer<FLAdManager, FLAdManager.Message, Ad>() {
                            @Override
                            public void onNotify(final FLAdManager manager, final FLAdManager.Message message, final Ad ad) {
                                FlipboardManager.instance.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (message) {
                                        case AD_RECEIVED:
                                            // The manager announces full-page and native ads alike.
                                            if (!ad.isNative()) {
                                                if (pendingRunnables != null && pendingRunnables.peek() != null) {
                                                    pendingRunnables.add(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            insertAdPage(manager);
                                                        }
                                                    });
                                                } else {
                                                    insertAdPage(manager);
                                                }
                                            } else {
                                                // A native ad from a muted source is dropped; with the
                                                // debug setting on, one is swapped for a video ad.
                                                new SectionFragment$54$1(new SectionFragment$54(SectionFragment.this), ad).run();
                                            }
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                            }
                        };
                        adListener = newListener;
                    }
                }
            }
            if (newListener != null) {
                adManager.addObserver(newListener);
            }
            if (needsInitialization) {
                adManager.start(currentPageIndex, 0);
            }
        }
    }

    public final void onNativeAdReceived(final Ad ad) {
        // Invalid ad items are reported and dropped. The offset counts the items still needed
        // before the ad: 10 required, 3 shown since the last ad and 4 on pages after the current
        // one give 3. The ad enters the waiting list there if that many items wait, else it is
        // retried after more items arrive.
        FLAdManager.log.info("native facebook ad received with item offset %s", ad.min_items_before_shown);
        if (!FeedItemHelper.isValidItem(ad.item)) {
            ExceptionHandler.saveException(new IllegalArgumentException("Invalid ad item"), new HockeyCrashListener() {
                @Override
                public String getDescription() {
                    return "item: " + ad.item + "\n" + JsonUtils.toJson(ad.item);
                }
            });
        } else {
            int groupedItemSize = 0;
            for (int i = currentIndex + 1; i < groups.size(); ++i) {
                groupedItemSize += groups.get(i).items.size();
            }
            final int offset = Math.max(0, ad.min_items_before_shown - adManager.itemsShownSinceLastAd - groupedItemSize);
            if (offset <= ungroupedItems.size()) {
                FLAdManager.log.info("inserting native ad at offset=%s (paginated=%s, ungrouped=%s, manager=%s, unseenNativeAd=%s)",
                        offset,
                        groupedItemSize,
                        ungroupedItems.size(),
                        adManager,
                        adManager.unseenAd);
                ungroupedItems.add(offset, ad.item);
                FeedItem referredItem = ad.item.isNativeAd() ? ad.item.refersTo : ad.item;
                // The section also gets the item the native ad refers to, or the ad item itself.
                section.addPendingItems(Collections.singletonList(referredItem));
            } else {
                FLAdManager.log.info("can't insert ad now, putting on queue offset=%s (paginated=%s, ungrouped=%s)",
                        offset,
                        groupedItemSize,
                        ungroupedItems.size());
                Runnable runInsertAd = new Runnable() {
                    @Override
                    public void run() {
                        onNativeAdReceived(ad);
                    }
                };
                if (pendingRunnables == null) {
                    pendingRunnables = new LinkedList<Runnable>();
                }
                pendingRunnables.add(runInsertAd);
            }
        }
    }

    final void insertAdPage(FLAdManager currentAdManager) {
        // Places a ready ad page where the ad asks, if that page index is within the current page
        // count. With no manager passed, one is created for later calls and nothing is placed this
        // time. A running page build blocks insertion.
        FlipboardUtil.assertUiThread("tryCreateAndInsertAdPage");
        int stateCurrentViewIndex;
        if (flipView != null) {
            stateCurrentViewIndex = flipView.getCurrentViewIndex();
        } else {
            stateCurrentViewIndex = 0;
        }
        if (currentAdManager == null) {
            ensureAdManager(stateCurrentViewIndex);
        }
        boolean adReady;
        if (currentAdManager != null && flipView != null) {
            adReady = currentAdManager.isAdReady();
        } else {
            templateLog.error("tryCreateAndInsertAdPage: unable to init ads %t");
            adReady = false;
        }
        if (adReady) {
            if (!addingPages.compareAndSet(false, true)) {
                FLAdManager.log.warn("someone was already creating pages, we can't insert ad pages at this time");
            } else {
                try {
                    int numberOfGroups = groups.size();
                    currentIndex = flipView.getCurrentViewIndex();
                    AdAssetPair adAssetPair = currentAdManager.nextAdToPlace(stateCurrentViewIndex,
                            currentIndex < groups.size() ? groups.get(currentIndex).franchise : null);
                    if (adAssetPair != null && adAssetPair.ad.getPage() <= numberOfGroups) {
                        int insertionPoint = adAssetPair.ad.getPage();
                        FLAdManager.log.info("create and insert index=%s created=%s grouped=%s", insertionPoint, numberOfGroups, groups.size());
                        FeedItem informationItem = new FeedItem();
                        informationItem.type = "image";
                        informationItem.service = section.tocSection.service;
                        Group.AdGroup adGroup = SectionTemplates.createAdGroup(section, informationItem, adAssetPair);
                        SpecialPage adPageView;
                        if (adAssetPair.asset != null) {
                            adPageView = new SpecialPage(getActivity(), adGroup, section, navFrom, adAssetPair.ad);
                            AdItemView adItemView = (AdItemView) View.inflate(getActivity(), R.layout.item_ad, null);
                            View flipTargetView = flipView;
                            // Before layout the flip view has no size, so the default ad size is
                            // used.
                            if (flipTargetView != null && flipTargetView.getWidth() > 0 && flipTargetView.getHeight() > 0) {
                                adItemView.bindAd(adAssetPair, flipTargetView.getWidth(), flipTargetView.getHeight());
                            } else {
                                Point size = FLAdManager.getAdSize();
                                adItemView.bindAd(adAssetPair, size.x, size.y);
                            }
                            adItemView.setVideoInfo(adAssetPair.ad);
                            adPageView.addItemView(adItemView);
                            adPageView.firstItemFullBleed = true;
                        } else {
                            // An ad without an asset gets no page and nothing is inserted.
                            adPageView = null;
                        }

                        FlipTarget flipTarget = flipView;
                        if (flipTarget != null && adPageView != null) {
                            FLAdManager.log.debug("adding ad group to groupedItems adpage at %s - %s", adGroup.adAssets.ad.getPage(), flipTarget.getFlippableViews().size());
                            addGroupAt(insertionPoint, adGroup);
                            adPageView.configureHeader(clickListener);
                            adPageView.applyItems();
                            FLAdManager.log.debug("1. inserting adpage at %s - %s", insertionPoint, flipTarget.getFlippableViews().size());
                            flipTarget.addFlippableView(insertionPoint, adPageView, null);
                            setScrubberPages(groups.size());
                        }
                    }
                } finally {
                    addingPages.set(false);
                }
            }
        }
    }

    private void clearAdPages() {
        // Walks from the end so removals do not shift indices not yet visited; ad groups and
        // special pages are removed by their own type checks. The ad manager then restarts at the
        // shown page.
        FlipboardUtil.assertUiThread("clearAdPagesAndReinitAds");
        FlipTarget flipTarget = flipView;
        if (flipTarget != null) {
            for (int i = groups.size() - 1; i >= 0; --i) {
                if (groups.get(i) instanceof Group.AdGroup) {
                    groups.remove(i);
                }
                if (flipTarget.getFlippableChildAt(i) instanceof SpecialPage) {
                    flipTarget.removePage(i);
                }
            }
        }
        if (adManager != null && flipView != null) {
            int currentViewIndex = flipView.getCurrentViewIndex();
            adManager.start(currentViewIndex, 0);
            updateAdImpressions(currentViewIndex);
        }
    }

    // Pagebox methods and fields

    public final void onPageboxClick(View v) {
        // Opens the pagebox item as a new temporary section; sponsored items carry "pagebox" and
        // this section's id for the ad usage fields, and the click is logged.
        FeedItem pageboxItem = (FeedItem) v.getTag();
        Section pageboxSection = new Section(pageboxItem.remoteid, pageboxItem.title, null, null, false);
        flipboardManager.currentUser.addTempSection(pageboxSection);
        if (pageboxItem.sponsored) {
            pageboxSection.subtitle = "pagebox";
            pageboxSection.headline = section.tocSection.remoteid;
        }
        startActivity(pageboxSection.createIntent(getActivity(), "pagebox"));
        FLAdManager.logClick(pageboxItem.clickValue, null);
    }

    public final void refreshSection() {
        flipboardManager.currentUser.addListener(null);
        // Progress and the reload flags are set only when the section accepts the load.
        if (section.loadItemsWithCallback(true, null, null)) {
            showFeedFetchProgress();
            needsReload = true;
            reloadPending = true;
        }
    }

    final void showFeedFetchProgress() {
        // Dismissing the dialog clears the reload flags, so a later update is merged as more
        // items. The tag lets dismissFeedFetchProgress find it.
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity == null) {
            return;
        }
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.showDismissButton = true;
        progressDialog.setMessage(R.string.loading);
        progressDialog.listener = new DialogListenerAdapter() {
            @Override
            public void onDismiss(android.support.v4.app.DialogFragment baseDialogFragment) {
                needsReload = false;
                reloadPending = false;
            }
        };
        progressDialog.showIfActive(activity, "feed_fetch_progress");
    }

    final void dismissFeedFetchProgress() {
        android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            BaseDialogFragment dialogFragment = (BaseDialogFragment) fragmentManager.findFragmentByTag("feed_fetch_progress");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    private void showLoadingPlaceholder() {
        // Appended once; the reset is posted to the main thread.
        if (flipView != null && !loadingPlaceholder) {
            if (loadingView == null) {
                loadingView = new LoadingPageView(flipView.getContext(), section, navFrom);
                loadingView.setIsOpenedFromThirdParty(launchedExternally);
                loadingView.configureHeader(clickListener);
            }
            final LoadingPageView loadingPageView = loadingView;
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadingPageView.reset();
                }
            });
            if (loadingView.getParent() == null) {
                flipView.appendFlippableView(loadingView);
            }
            loadingPlaceholder = true;
        }
    }

    final void hideLoadingPlaceholder() {
        // Also prefetches around the current page from the live groups.
        if (flipView != null) {
            if (loadingView != null && loadingView.getParent() != null) {
                flipView.removeFlippableView(loadingView);
            }
            prefetchItems(currentIndex, groups);
            loadingPlaceholder = false;
        }
    }

    final void updateAdImpressions(int index) {
        // Finds the page's ad: a special page's ad, else the first item's ad, else the franchise
        // parent's ad. The manager learns the landing and item count, and impressions are logged
        // for pagebox items, the pagebox and sponsored items.
        if (groups.size() > index && flipView != null) {
            View currentView = flipView.getFlippableChildAt(index);
            Ad ad;
            if (currentView instanceof SpecialPage) {
                ad = ((SpecialPage) currentView).getAd();
            } else {
                ad = null;
            }
            if (ad == null) {
                for (FeedItem item : groups.get(index).items) {
                    if (item.flintAd != null) {
                        ad = item.flintAd;
                        break;
                    }
                }
                if (ad == null && groups.get(index).franchise != null) {
                    ad = groups.get(index).franchise.parentItem.flintAd;
                }
            }
            Group grp = groups.get(index);
            int itemscount = grp.items != null ? grp.items.size() : 0;
            adManager.onPageLanded(index, ad, itemscount);
            if (grp.pagebox != null) {
                List<FeedItem> items = grp.pagebox.getItems();
                if (items != null) {
                    for (FeedItem feedItem : items) {
                        if (feedItem.impressionValue != null) {
                            FLAdManager.logImpression(feedItem.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, null);
                        }
                    }
                }
                if (grp.pagebox.impressionValue != null) {
                    FLAdManager.logImpression(grp.pagebox.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, null);
                }
            }
            for (FeedItem item : grp.items) {
                if (item.impressionValue != null && item.sponsored) {
                    FLAdManager.logImpression(item.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, item.impressionTrackingUrls);
                }
            }
        }
    }

    @Override
    public List<FeedItem> getFeedItems() {
        // A copy of the shown page's items, or null with no view or an index outside the groups.
        if (flipView != null && flipView.getCurrentViewIndex() >= 0 && flipView.getCurrentViewIndex() < groups.size()) {
            return new ArrayList<>(groups.get(flipView.getCurrentViewIndex()).items);
        } else {
            return null;
        }
    }

    private void removeSelfAsContributor() {
        // Construct the remote ID of the magazine.
        String remoteid = section.tocSection.remoteid;
        if (remoteid.startsWith("auth/") == false) {
            remoteid = "auth/" + remoteid;
        }
        final Magazine magazine = FlipboardManager.instance.currentUser.getMagazineByRemoteId(remoteid);
        final String magazineTarget = magazine.magazineTarget;
        // Find the comment of the current user to get its invite token.
        Commentary matchingCommentary = null;
        List<Commentary> comments = section.comments;
        String currentUserId = flipboardManager.currentUser.userId;
        for (Commentary commentary : comments) {
            if (commentary.userid.equals(currentUserId)) {
                matchingCommentary = commentary;
                break;
            }
        }
        // Remove self from the contributors
        if (matchingCommentary != null) {
            final Commentary finalMatchingCommentary = matchingCommentary;
            final SimpleDialogFragment confirmationDialog = new SimpleDialogFragment();
            confirmationDialog.setTitle(R.string.action_sheet_remove_self_from_contributors);
            confirmationDialog.message = String.format(getString(R.string.remove_self_from_contributors_alert_message_format), section.getTitle());
            confirmationDialog.setPositiveText(R.string.remove_button);
            confirmationDialog.setNeutralText(R.string.cancel_button);
            confirmationDialog.listener = new DialogListenerAdapter() {
                @Override
                public void onPositiveClick(android.support.v4.app.DialogFragment dialogFragment) {
                    final FlipboardActivity activity = ((FlipboardActivity) getActivity());
                    ApiService.getClient().removeSelfAsContributor(magazineTarget, finalMatchingCommentary.inviteToken)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
                        @Override
                        public void onNext(Object response) {
                            // The user's magazine list no longer holds the magazine.
                            FlipboardManager.instance.currentUser.fetchMagazines();
                            if (activity != null) {
                                activity.onBackPressed();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (activity != null && activity.resumed) {
                                ProgressToast.showFailure(activity, activity.getString(R.string.please_try_again_later));
                            }
                        }
                    });
                }
            };
            confirmationDialog.showIfActive((FlipboardActivity) getActivity(), "remove_self_from_contributors");
        }
    }

    final void preparePromotedVideoAd(final Ad ad) {
        // The video is downloaded before the ad is placed. With no video, or one that fails to
        // download, the ad is placed anyway and an unwanted event is recorded.
        if (ad.item.posterImage != null && ad.item.posterImage.videoURL != null) {
            DownloadCache.fetchFile(ad.item.posterImage.videoURL,
                    ImageLoader.getImageDownloadClient()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SectionFragment$55(this, ad));
        } else {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "promoted_video_null_while_placing");
            onNativeAdReceived(ad);
        }
    }

    /**
     * Messages on the user bus; reason is passed to flagItem as the text shown in place of the
     * item, and the type starts as SOURCE_MUTED until set.
     */
    public abstract static class UserBusMessage implements HasState<SectionFragment.UserBusMessage.Type> {
        public final int reason;
        public SectionFragment.UserBusMessage.Type type;

        @Override
        public final SectionFragment.UserBusMessage.Type getState() {
            return this.type;
        }

        public UserBusMessage(int reason) {
            this.reason = reason;
            this.type = SectionFragment.UserBusMessage.Type.SOURCE_MUTED;
        }

        public enum Type {
            ITEM_HIDDEN,
            SOURCE_MUTED
        }
    }
}
