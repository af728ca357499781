/*
 * Shows feed items in detail, either as one fixed page or as a flippable stack of pages that grows
 * as the user nears either edge. onCreate reads the launch extras and the saved state to pick the
 * first page: a plain image, a web URL, a loading placeholder while the section fetches new items,
 * a metering roadblock, or a view chosen by the item's type. In multi-view mode, handleFlip tracks
 * which item is current, logs item enter and viewed events, and schedules loadAdjacentItem, which
 * adds neighbouring items from the id list and may put metering interstitials or roadblocks in
 * their place. refreshAds and insertAdPage manage ad pages inside magazine-style views. Time on
 * each item is summed between onResume and onPause, and finish hands flip counts, active time and
 * ad spacing back to the caller.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.ViewPage;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.SocialBarTabletClosure;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.Flipmag2DetailView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.ItemHolder;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionUpdate;
import flipboard.gui.section.item.AdItemView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.AdAssetPair;
import flipboard.service.FLAdManager;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;
import flipboard.usage.UsageTracker;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper.AccessType;
import flipboard.util.SocialHelper;
import flipboard.util.UserEngagement;
import flipboard.util.VideoUtil;
import flipboard.util.YouTubeHelper;
import flipboard.widget.FlipboardWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Main Activity for showing an item detail.
 */
public class DetailActivity extends FeedActivity {

    /**
     * Logger that handleFlip and loadAdjacentItem use to trace page counts, edge distance and
     * whether more pages were loaded.
     */
    public static final Log log = Log.get("detail-tab");

    /**
     * Static, so every instance of this activity shares it. During a two-finger pinch on a tablet
     * it is drawn behind the shrinking content when the activity was opened from a section
     * fragment. onDestroy clears it.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Set only in single-view mode, where it holds the one page shown. onBackPressed uses it to
     * reach that page's web view.
     */
    private FlipPage currentDetailView;
    /**
     * Placeholder page with a loading indicator, shown while a section with no current item
     * fetches new items.
     */
    DetailNoContentView noContentView;
    /**
     * These three flags record which configured first-launch page was opened (account help,
     * privacy policy, or terms). onDestroy reads them to submit an exit event that matches the
     * enter event logged in onCreate.
     */
    private boolean accountHelpOpened;
    private boolean privacyPolicyOpened;
    private boolean termsOpened;
    /**
     * Section the back button returns to when launched by the stream. It is found by the id extra,
     * or created as a temp section when the user lacks it, or falls back to the current section
     * when no id is given.
     */
    private Section originSection;
    private String backButtonTitle;
    private List<String> itemIds;
    /**
     * Item now on screen, kept apart from the inherited currentItem. handleFlip replaces it after
     * each flip that lands on a different item, and it is always stored after unwrapping an
     * activity item.
     */
    FeedItem currentItem2;
    /**
     * Non-null only in multi-view mode. Most multi-page logic (handleFlip, loadAdjacentItem,
     * refreshAds) returns early or is skipped when it is null.
     */
    FlipTarget flipView;
    /**
     * Flips that happened outside the flip view: counts from child activities added in
     * onActivityResult, or the restored count when there is no flip view. finish and
     * onSaveInstanceState add flipView.spareInt to it.
     */
    private int flipCount;
    /**
     * Active time reported back by child activities. finish adds it to this activity's own active
     * time in the result.
     */
    private long extraActiveTime;
    private boolean launchedBySStream;
    boolean sectionFetchNew;
    String detailImageUrl;
    private boolean openedFromSectionFragment;
    private boolean finishWithFade;
    private boolean isFlipmag;
    boolean itemViewedPending = false;
    private boolean singleView;
    boolean meteringEnabled;
    /**
     * Highest pointer count seen since the last ACTION_DOWN. The pinch-to-close gesture only fires
     * when this is exactly 2, so a three-finger gesture never closes the activity.
     */
    int maxPointerCount;
    /**
     * Finger distance when the second pointer went down. Zero means no baseline, which turns off
     * both scaling and the close check.
     */
    private double initialPinchDistance;
    private double currentPinchDistance;
    /**
     * Prefetch starts once fewer than this many pages remain ahead. loadedPageCount must not
     * exceed maxLoadPages. onCreate raises these to 2 and 5 when the heap limit is above 300 MB
     * and metering is off.
     */
    int maxPrefetchPages = 1;
    int maxLoadPages = 3;
    /**
     * Flips made since the last item_viewed event, starting at 1. handleFlip adds one for each
     * flip that stays on the same item, and recordItemViewed resets it to 1.
     */
    int flipCountSinceView = 1;
    /**
     * Detail pages added so far: the first page plus each adjacent item loaded. handleFlip stops
     * scheduling loads once it passes maxLoadPages.
     */
    int loadedPageCount;
    String source;

    /**
     * Created lazily by refreshAds. insertAdPage dereferences it without a null check, so it must
     * only run after refreshAds has set it up.
     */
    FLAdManager adManager;
    private Observer<FLAdManager, FLAdManager.Message, Ad> adListener;
    /**
     * refreshAds holds this lock while it checks and replaces adManager and adListener, so a
     * manager or listener is never created twice by overlapping calls.
     */
    private final Object adLock = new Object();
    /**
     * Ads placed so far, keyed by magazine page index. refreshAds looks up the current page here
     * when it reports a landing to the ad manager.
     */
    SparseArray<Ad> adsByPage = new SparseArray<Ad>();

    private WebDetailView webDetailView;
    /**
     * Pages shown since the last ad. It starts from the launch extra, is copied from
     * adManager.pagesShown after each refresh, and is returned in finish so the next detail screen
     * continues the spacing.
     */
    int pagesSinceLastAd;
    /**
     * Once set, insertAdPage refuses ads whose target page is at or past the magazine's page
     * count.
     */
    boolean reachedEnd;

    /**
     * Milliseconds on the current item that were gathered before the last pause. It is added to
     * the live span from resumeTimestamp when an item_viewed event is built.
     */
    long timeSpentMillis;
    /**
     * elapsedRealtime value at the last resume, or at the last item_viewed report. Example:
     * resumed at 10,000 and paused at 25,000 adds 15,000 to timeSpentMillis.
     */
    long resumeTimestamp;

    /**
     * Sets reachedEnd on the given activity and always returns true, so it can be used where a
     * boolean result is expected.
     */
    static boolean markReachedEnd(DetailActivity activity) {
        activity.reachedEnd = true;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited onCreate may already have finished the activity; nothing below should then
        // build views or log events.
        if (isFinishing()) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Without a section, extras that hold at most one entry cannot describe anything to show,
        // so the activity closes at once.
        if (section == null && extras.size() <= 1) {
            Log.main.debug("exiting, no section present");
            finish();
            return;
        }
        bottomSheetEnabled = true;

        pagesSinceLastAd = extras.getInt("pages_since_last_ad");
        boolean openedFromWidget = extras.getBoolean("extra_opened_from_widget", false);
        // Only a widget launch leaves the inherited flag as it was; any other launch sets it true,
        // which turns off widget tracking and background preloading below.
        launchedByFlipboard |= !openedFromWidget;
        openedFromSectionFragment = extras.getBoolean("extra_opened_from_section_fragment", false);
        // Metering applies only when the inherited currentItem has it enabled and its content
        // service equals the section's service; when it is on, the memory-based limit raise below
        // is skipped.
        meteringEnabled = currentItem != null && currentItem.meteringEnabled && currentItem.contentService != null && currentItem.contentService.equals(section.tocSection.service);

        // 300 MB is 314,572,800 bytes. Devices with a larger heap limit prefetch two pages ahead
        // and may load up to five.
        if (Runtime.getRuntime().maxMemory() > 300 * 1024 * 1024 && !meteringEnabled) {
            maxPrefetchPages = 2;
            maxLoadPages = 5;
        }

        String[] itemIdArray = extras.getStringArray("extra_item_ids");
        // An empty list when the extra is missing. With no ids, the item opens in single view
        // unless it turns out to be a magazine item.
        itemIds = itemIdArray != null ? Arrays.asList(itemIdArray) : new ArrayList<String>(0);

        String itemId;
        // A saved id wins over the intent's, so a recreated activity reopens the item last flipped
        // to rather than the one first launched.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
            itemId = savedInstanceState.getString("extra_current_item");
        } else {
            itemId = extras.getString("extra_current_item");
        }

        if (section != null) {
            currentItem2 = section.findItem(itemId);
            currentItem2 = FeedItemHelper.unwrapActivityItem(currentItem2);

            // When the section no longer holds the item, it is rebuilt from the JSON saved in
            // onSaveInstanceState and re-added to the section as a pending item.
            if (currentItem2 == null && savedInstanceState != null) {
                String jsonString = savedInstanceState.getString("state_item_json");
                if (jsonString != null) {
                    currentItem2 = JsonUtils.fromJson(jsonString, FeedItem.class);
                    if (section != null && currentItem2 != null) {
                        section.addPendingItems(Collections.singletonList(currentItem2));
                    }
                }
            }

            // Only for launches from outside the app: widget taps are tracked, the widget logo
            // hint is hidden when the config enables it, and section items are requested early.
            if (!launchedByFlipboard) {
                if (openedFromWidget) {
                    FlipboardWidgetManager.trackWidgetTap(getIntent(),
                            section.tocSection.remoteid, itemId, currentItem2);
                    if (FlipboardManager.instance.getConfigSetting().WidgetLogoHintEnabled) {
                        FlipboardManager.instance.hideWidgetLogoHint();
                    }
                }
                // preload section items in background
                section.getItems();
            }
        }
        source = extras.getString("source");

        // A synthetic item carrying just the id stands in when the real item was not found, so the
        // enter event still records which id was opened.
        FeedItem itemToLog = currentItem2;
        if (itemToLog == null) {
            itemToLog = new FeedItem("synthetic-client-unknown-item-type");
            itemToLog.id = itemId;
        }
        markItemRead(itemToLog, section);
        logItemEnter(itemToLog, section, source);

        // Access is checked against the inherited currentItem. With metering on and no access, the
        // page is a roadblock shown alone and no item view is built.
        AccessType access = MeteringHelper.checkAccess(this, currentItem);
        FlipPage initialPage = null;
        if (meteringEnabled && access == AccessType.NONE) { // no access (may need interstitial)
            RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
            roadBlock.setService(currentItem.contentService);
            initialPage = new ViewPage(roadBlock);
            singleView = true;
        } else {
            if (extras.getBoolean("section_fetch_new", false)) {
                sectionFetchNew = true;
            }
            launchedBySStream = extras.getBoolean("launched_by_sstream", false);
            if (launchedBySStream) {
                backButtonTitle = extras.getString("extra_flipboard_button_title");

                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                if (originSectionId != null) {
                    originSection = manager.currentUser.findSection(originSectionId);
                    if (originSection == null) {
                        originSection = new Section(originSectionId, null, null, null, false);
                        manager.currentUser.addTempSection(originSection);
                    }
                } else {
                    originSection = section;
                }
            }

            // An image URL opens a standalone image page with no flipping.
            if (extras.containsKey("detail_image_url")) {
                initialPage = createDetailViewForBundle(extras);
                singleView = true;
            } else if (extras.containsKey("detail_open_url")) {

                initialPage = createDetailViewForBundle(extras);
                String url = getIntent().getExtras().getString("detail_open_url");
                if (url != null) {
                    String source = null;
                    if (url.equals(FlipboardManager.instance.getConfigSetting().TermsOfUseURLString)) {
                        termsOpened = true;
                        source = "tos";
                    } else if (url.equals(FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString)) {
                        privacyPolicyOpened = true;
                        source = "privacy_policy";
                    } else if (url.startsWith(FlipboardManager.instance.getConfigSetting().AccountHelpURLString)) {
                        accountHelpOpened = true;
                        source = "forget_username_pwd";
                    }
                    if (source != null) {
                        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                                .set(UsageEvent.CommonEventData.type, source)
                                .submit();
                    }
                }
                singleView = true;
            } else if (currentItem == null && sectionFetchNew) {
                if (section == null) {
                    // Without a section there is nothing to fetch. Clearing the flag lets the exit
                    // check below close the activity.
                    UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "DetailActivity_section_null_from_sstream");
                    sectionFetchNew = false;
                } else {
                    section.addObserver(new DetailActivityClosure19(this));
                    section.loadItemsWithCallback(true, null, null);

                    noContentView = new DetailNoContentView(this, this);
                    noContentView.showLoadingIndicator();
                    initialPage = new ViewPage(noContentView);
                    singleView = true;
                }
            } else if (currentItem2 != null) {
                // createDetailViewForItem sets isFlipmag as a side effect, so the mode decision
                // must come after it: a magazine item flips even when there is no id list.
                initialPage = createDetailViewForItem(currentItem2);
                MeteringHelper.recordRead(this, currentItem2);
                if (!itemIds.isEmpty() || isFlipmag) {
                    // Enter multi-view mode (FlipTarget).
                    singleView = false;
                } else {
                    singleView = true;
                }
            }
        }

        // Exit only when no page was built and no fetch is pending. Widget launches navigate up
        // instead of finishing, since there may be no screen of this app to return to.
        if ((initialPage == null) && !sectionFetchNew) {
            // No item found, exit
            Log.main.debug("exiting, can't find a fitting detailview");
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "DetailActivity_item_null");
            if (openedFromWidget) {
                navigateUp();
            } else {
                finish();
            }
            return;
        }


        if (!singleView) {
            // Set up a flipping view.
            flipView = new DetailActivityClosure(this, this, FlipboardApplication.instance.createPullRefreshConfig());
            flipView.setShouldHaveFlipToRefresh(false);
            // Flip messages for a completing and a finished flip are handled on the main thread,
            // bound to this activity's lifecycle so the subscription ends with it.
            flipView.messages.observeOnly(new FlipUtil.Message[]{FlipUtil.Message.FLIP_WILL_COMPLETE, FlipUtil.Message.FLIP_FINISHED})
                    .compose(LifecycleBinder.bindActivity(this))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new DetailActivityClosure12(this))
                    .subscribe();
            // -1 appends the first page; loadAdjacentItem uses the same value to append and 0 to
            // prepend.
            flipView.addFlippableView(-1, initialPage, null);
            setFlipper(flipView);

            // On phones, when the config enables an end page, the item's more-stories section is
            // found or created as a temp section, observed, and loaded.
            if (FlipboardApplication.instance.isPhone() && FlipboardManager.instance.getConfigSetting().EnableItemEndPage) {
                FeedSectionLink selectedMoreStory = currentItem2.getMoreStoriesSectionLink();
                if (selectedMoreStory != null && !TextUtils.isEmpty(selectedMoreStory.remoteid)) {
                    Section moreStorySection = FlipboardManager.instance.currentUser.findSection(selectedMoreStory.remoteid);
                    if (moreStorySection == null) {
                        moreStorySection = new Section(selectedMoreStory);
                        FlipboardManager.instance.currentUser.addTempSection(moreStorySection);
                    }
                    moreStorySection.addObserver(new DetailActivityClosure18(this, selectedMoreStory));
                    moreStorySection.loadItemsWithCallback(true, null, null);
                }
            }

            // The first page counts toward maxLoadPages. The first load task runs 300 ms after
            // posting, on the main thread.
            loadedPageCount++;
            DetailActivityClosure13 initialLoadTask = new DetailActivityClosure13(this);
            FlipboardManager.instance.postToMainThreadDelayed(initialLoadTask, 300L);

            setContentView(flipView);
        } else {
            currentDetailView = initialPage;
            if (initialPage != null) {
                setContentView(initialPage.getView());
            }
        }

        // Runs only when the inherited currentItem is set and a flip view exists. One job runs
        // once on a computation thread for the starting index; the other mapping and filtering
        // work runs on a computation thread on each idle or completing flip, and its final step
        // runs on the main thread.
        if (currentItem != null && flipView != null) {
            final int currentViewIndex = flipView.getCurrentViewIndex();

            rx.Observable.just(null)
                    .compose(LifecycleBinder.bindActivity(this))
                    .observeOn(rx.schedulers.Schedulers.computation())
                    .doOnNext(new DetailActivityClosure14(this, currentViewIndex))
                    .subscribe();

            this.flipView.messages
                    .observeOnly(new FlipUtil.Message[]{FlipUtil.Message.FLIPS_IDLE, FlipUtil.Message.FLIP_WILL_COMPLETE})
                    .compose(LifecycleBinder.bindActivity(this))
                    .observeOn(rx.schedulers.Schedulers.computation())
                    .map(new DetailActivityClosure17(this, currentViewIndex))
                    .filter(new DetailActivityClosure16(this))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new DetailActivityClosure15(this))
                    .subscribe();

        }

        // The launcher icon upgrade is applied only on Wi-Fi, and only when the icon is not
        // already meant to show.
        if (!FlipboardUtil.shouldShowLauncherIcon() && NetworkManager.instance.isOnWifi()) {
            applyLauncherIconUpgrade();
        }
        UserEngagement.incrementDetailViews();
    }

    /**
     * Emits the section's remote id and the current item's id to the section fragment's event
     * subject. It needs both section and currentItem2 to be non-null.
     */
    private void postSectionFragmentEvent() {
        SectionUpdate update = new SectionUpdate(section.tocSection.remoteid, currentItem2.id);
        SectionFragment.eventSubject.emit(update);
    }


    /**
     * Runs on the UI thread only, and does nothing while a flip is running or when the current
     * page is not a magazine view. It asks the ad manager for the next ad after the current
     * magazine page. If the magazine has ended and the ad targets a page past its end, the ad is
     * dropped; for example, with 8 pages, an ad for page 8 is skipped. Otherwise the ad view is
     * sized to the current view, or to the default ad size before layout, and added at its page
     * index.
     */
    final void insertAdPage() {
        FlipboardUtil.assertUiThread("tryInsertAdPage");
        if (flipView.getRunningFlips() == 0) {
            View currentDetailView = flipView.getCurrentView().getChild();
            if (currentDetailView instanceof FlipmagDetailView) {
                FlipmagDetailView flipmagDetailView = (FlipmagDetailView) currentDetailView;
                final int currentFlipmagPageIndex = flipmagDetailView.getCurrentPage();
                AdAssetPair adAssetPair = adManager.nextAdToPlace(currentFlipmagPageIndex, null);
                if (adAssetPair != null && adAssetPair.asset != null) {
                    int adPage = adAssetPair.ad.getPage();
                    int pageCount = flipmagDetailView.getPageCount();
                    if (reachedEnd && adPage >= pageCount) {
                        return;
                    }

                    // Recording the ad here lets refreshAds pass it to onPageLanded when the user
                    // reaches that magazine page.
                    adsByPage.put(adPage, adAssetPair.ad);
                    AdItemView adView = (AdItemView) View.inflate(this, R.layout.item_ad, null);
                    if (currentDetailView.getWidth() > 0 && currentDetailView.getHeight() > 0) {
                        adView.bindAd(adAssetPair, currentDetailView.getWidth(), currentDetailView.getHeight());
                    } else {
                        // Not laid out yet: fall back to the default ad size
                        Point adSize = FLAdManager.getAdSize();
                        adView.bindAd(adAssetPair, adSize.x, adSize.y);
                    }
                    adView.setVideoInfo(adAssetPair.ad);
                    adView.bind(section, currentItem2);

                    // Replace any ad page already placed at this page index
                    Ad ad = adAssetPair.ad;
                    FlipboardUtil.assertUiThread("FlipmagDetailView:addAdPage");
                    int page = ad.getPage();
                    // Only one ad page may live at an index, so any earlier ad view there is
                    // removed from the magazine view and its map before the new one is added.
                    if (flipmagDetailView.adPages.get(page) != null) {
                        flipmagDetailView.removeView(flipmagDetailView.adPages.get(page));
                        flipmagDetailView.adPages.remove(page);
                    }
                    flipmagDetailView.addView(adView);
                    flipmagDetailView.adPages.put(ad.getPage(), adView);
                }
            }
        }
    }

    /**
     * Checks the extras in a fixed order: image URL, then inline HTML, then a URL to open. The
     * result always wraps whichever view was built; callers reach it only when an image or
     * open-URL key is present.
     */
    private FlipPage createDetailViewForBundle(Bundle extras) {
        FrameLayout detailView = null;

        if (extras.containsKey("detail_image_url")) {
            // Image pages turn off the inherited gesture handling and make finish fade out.
            gesturesEnabled = false;
            detailImageUrl = extras.getString("detail_image_url");
            detailView = new ImageDetailView(this, extras.getString("detail_image_url"));
            finishWithFade = true;
        } else if (extras.containsKey("flipmag_show_html")) {
            webDetailView = new WebDetailView(this);
            detailView = webDetailView;
            webDetailView.webView.loadData(extras.getString("flipmag_show_html"), "text/html", "utf-8");
        } else if (extras.containsKey("detail_open_url")) {
            webDetailView = new WebDetailView(this);
            detailView = webDetailView;
            String url = extras.getString("detail_open_url");
            // The wide-viewport extra defaults to true and drives both wide viewport and overview
            // mode, so pages load zoomed out to fit unless the caller sets it false.
            boolean useWideViewport = extras.getBoolean("use_wide_viewport", true);
            webDetailView.webView.getSettings().setUseWideViewPort(useWideViewport);
            webDetailView.webView.getSettings().setLoadWithOverviewMode(useWideViewport);
            webDetailView.loadUrl(url);
        }
        return new ViewPage(detailView);
    }

    /**
     * Only items that can be read and are not yet read are reported to the manager; null or
     * already-read items are left alone.
     */
    private static void markItemRead(FeedItem feedItem, Section section) {
        if (feedItem != null) {
            if (feedItem.canRead && !feedItem.isRead) {
                FlipboardManager.instance.markItemRead(section, feedItem);

                FlipboardManager.instance.markItemRead(section, null);
            }
        }
    }

    /**
     * Submits an item enter event tagged with where the user came from; a null item logs nothing.
     */
    public static void logItemEnter(FeedItem feedItem, Section section, String source) {
        if (feedItem != null) {
            ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, feedItem, null).
                    set(UsageEvent.CommonEventData.nav_from, source).submit();
        }
    }

    /**
     * Builds an item viewed event. success is set to 1 only when a pending view was flagged, while
     * time_spent and page_num are added only when positive, so zeros are left out of the event.
     */
    public static void logItemViewed(FeedItem feedItem, Section section, boolean pendingItemViewed, int flipCount, int pagesViewed, long timeSpentMillis, String source) {
        if (feedItem != null) {
            UsageEvent usageEvent = ActionQueue.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.viewed, section, feedItem, null);
            if (pendingItemViewed) {
                usageEvent.set(UsageEvent.CommonEventData.success, 1);
            }
            usageEvent.set(UsageEvent.CommonEventData.flip_count, flipCount)
                    .set(UsageEvent.CommonEventData.nav_from, source);
            if (timeSpentMillis > 0) {
                usageEvent.set(UsageEvent.CommonEventData.time_spent, timeSpentMillis);
            }

            if (pagesViewed > 0) {
                usageEvent.set(UsageEvent.CommonEventData.page_num, pagesViewed);
            }

            usageEvent.submit();
        }
    }

    /**
     * Total time is the paused total plus the span since resumeTimestamp. For example, 5,000 ms
     * stored and a resume at 100,000 read at 130,000 gives 35,000. The page count comes from the
     * passed view only when it is a magazine view. After logging, all per-item counters reset, so
     * the next item starts from zero time and a flip count of 1.
     */
    private void recordItemViewed(FeedItem tocItem, View currentView) {
        if (tocItem != null && currentView != null) {

            int pagesViewed = 0;
            if (currentView instanceof FlipmagDetailView) {
                pagesViewed = ((FlipmagDetailView) currentView).getPageCount();
            }

            long timeSpent = timeSpentMillis + SystemClock.elapsedRealtime() - resumeTimestamp;
            // Twelve hours is 43,200,000 ms. A larger or negative span is reported as a
            // performance problem and sent as 0, which logItemViewed then omits.
            if (timeSpent > 1000l * 60 * 60 * 12 || timeSpent < 0) {
                Log.main.warn("time_spent on item_viewed event is too high/low to be accurate");
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_time_spent_on_item_viewed");
                timeSpent = 0;
            }

            logItemViewed(tocItem, section, itemViewedPending, flipCountSinceView, pagesViewed, timeSpent, source);

            itemViewedPending = false;
            flipCountSinceView = 1;
            timeSpentMillis = 0;
            resumeTimestamp =  SystemClock.elapsedRealtime();
        }
    }

    /**
     * Handles two layouts. When the root has a social bar and the item has an id, the bar is bound
     * to the item, its provenance and status items, the service config, the toolbar actions and an
     * optional back button. Otherwise, when the root has a toolbar, the toolbar gets the item menu
     * or a save-image action, plus the section button, and a social bar is hidden when there is no
     * item.
     */
    public static void setupSocialBar(View rootView, FeedItem currentItem, DetailActivity activity) {
        boolean showSocialBar = true;


        if (currentItem != null && currentItem.id != null && rootView.findViewById(R.id.social_bar) != null) {
            SocialBarTablet socialBar = (SocialBarTablet) rootView.findViewById(R.id.social_bar);
            Section section = activity.section;
            String id = currentItem.id;
            section.getItems();

            // Find the section item whose children contain this item
            FeedItem parentItem = null;
            // The labelled break leaves both loops at the first section item whose children
            // include this id, so a later duplicate parent is never chosen.
            search:
            for (FeedItem sectionItem : section.items) {
                if (sectionItem.items == null || sectionItem.items.isEmpty()) {
                    continue;
                }
                for (FeedItem child : sectionItem.items) {
                    if (child.id != null && child.id.equals(id)) {
                        parentItem = sectionItem;
                        break search;
                    }
                }
            }
            // When the item sits inside an album, the social bar acts on the whole album rather
            // than on the single child.
            if (parentItem != null && parentItem.isAlbum()) {
                currentItem = parentItem;
            }

            socialBar.item = currentItem;
            socialBar.provenanceItem = currentItem.getPrimaryItem();
            // The provenance item is replaced by its original when it has one, so social counts
            // and the service config follow the original post.
            socialBar.provenanceItem = socialBar.provenanceItem.original != null ? socialBar.provenanceItem.original : socialBar.provenanceItem;
            socialBar.section = activity.section;
            // An item with no social context that is not a reader item uses the default service
            // config named in the literal; otherwise the provenance item's own service config is
            // used.
            if (!currentItem.hasSocialContext() && !currentItem.isGoogleReaderItem()) {
                socialBar.serviceConfig = FlipboardManager.instance.getConfigService("flipboard");
            } else {
                socialBar.serviceConfig = FlipboardManager.instance.getConfigService(socialBar.provenanceItem.service);
            }
            // The social bar observes both the provenance item and its original status item, so
            // changes to either update the bar.
            socialBar.provenanceItem.addObserver(socialBar);
            socialBar.statusItem = socialBar.provenanceItem.getOriginal();
            socialBar.statusItem.addObserver(socialBar);
            socialBar.bindStatus(socialBar);
            socialBar.toolbar = (FLToolbar) socialBar.findViewById(R.id.toolbar);
            socialBar.toolbar.setNavigationOptions(false, false);
            socialBar.getContext();
            FeedItem original = socialBar.item.getPrimaryItem().getOriginal();
            socialBar.toolbar.inflateSocialActions(socialBar.section, original, true, true, socialBar.item, "detail");
            FeedActivity feedActivity = (FeedActivity) socialBar.getContext();
            FeedActivity.populateMenu(socialBar.toolbar, socialBar.item, socialBar.section, feedActivity);

            if (activity.launchedBySStream && activity.originSection != null) {
                Section originSection = activity.originSection;
                String source = activity.source;
                String buttonTitle = activity.backButtonTitle;
                Button backButton = (Button) socialBar.findViewById(R.id.back_to_flipboard_button);
                backButton.setVisibility(View.VISIBLE);
                // The title falls back from the launch extra to the origin section's title.
                if (buttonTitle == null) {
                    buttonTitle = originSection.getTitle();
                }
                if (buttonTitle != null) {
                    backButton.setText(buttonTitle);
                } else {
                    backButton.setText(originSection.getTitle());
                }
                backButton.setOnClickListener(new SocialBarTabletClosure(socialBar, originSection, source));
            }
        } else if (rootView.findViewById(R.id.toolbar) != null) {
            FLToolbar tabletToolbar = (FLToolbar) rootView.findViewById(R.id.toolbar);

            Menu menu = tabletToolbar.getMenu();
            // The inherited currentItem decides the menu: the full item actions when it is set,
            // otherwise a lone save-image entry for image URLs.
            if (activity.currentItem != null) {
                setupToolbar(tabletToolbar, activity);
            } else if (activity.detailImageUrl != null) {
                menu.add(0, R.id.menu_save_image, 0, R.string.save_image_to_device);
                tabletToolbar.addMenuItemClickListener(new DetailActivityClosure5(activity));
            }

            if (activity.launchedBySStream && activity.originSection != null) {
                tabletToolbar.addSectionButton(activity.originSection, activity.source, activity.backButtonTitle);
            }

            showSocialBar = currentItem != null;

            SocialBarTablet socialBarForWeb = (SocialBarTablet) rootView.findViewById(R.id.social_bar);
            if (socialBarForWeb != null && !showSocialBar) {
                socialBarForWeb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the item's social actions and menu when the activity has a current item. Menu icons are
     * always tinted, and the method always returns true.
     */
    public static boolean setupToolbar(FLToolbar toolbar, DetailActivity activity) {
        if (activity.currentItem != null) {
            FeedItem primaryItem = activity.currentItem.getPrimaryItem();
            toolbar.inflateSocialActions(activity.section, primaryItem, true, true, activity.currentItem, "detail");
            FeedActivity.populateMenu(toolbar, activity.currentItem, activity.section, activity);
        }
        toolbar.tintMenuIcons();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In multi-view mode the saved count includes the flip view's own flips, and only then is
        // the current id saved, since single view never changes items.
        int reportFlipCount = flipCount;
        if (flipView != null) {
            if (currentItem2 != null && currentItem2.id != null) {
                outState.putString("extra_current_item", currentItem2.id);
            }
            reportFlipCount += flipView.spareInt;
        }
        if (currentItem2 != null) {
            // The JSON copy lets onCreate rebuild the item when the section no longer contains it
            // after the process is recreated.
            outState.putString("state_item_json", JsonUtils.toJson(currentItem2));
        }

        outState.putInt("extra_flipcount", reportFlipCount);
    }

    /**
     * Chooses a view by type in this order: a magazine URL the user may access (old or new
     * magazine view by preference), an image, a video, an RSS item, and any other item as a web
     * page. A null item gives null. The RSS branch may open the source elsewhere, finish this
     * activity and return null.
     */
    final FlipPage createDetailViewForItem(FeedItem item) {
        FlipPage ret = null;

        if (item != null) {
            AccessType access = MeteringHelper.checkAccess(this, item);

            // With no access, a magazine item falls through to the type checks below instead of
            // opening as a magazine.
            if (item.sourceMagazineURL != null && access != AccessType.NONE) {
                String sectionId = null;
                if (section != null) {
                    sectionId = section.meta.partnerId;
                }
                // Only the older magazine view sets isFlipmag, which controls multi-view mode,
                // orientation handling and the flipmag result flag.
                if (!FlipboardManager.instance.preferences.getBoolean("flipmag2_enabled", false)) {
                    ret = new FlipmagDetailView(this, item, sectionId);
                    isFlipmag = true;
                } else {
                    ret = new Flipmag2DetailView(this, item);
                }
            } else if (item.isImage()) {
                gesturesEnabled = false;

                // The tablet image layout is used only when there is an id list to flip through;
                // otherwise a full-screen image view is used, and tapping it is handled and the
                // activity fades on finish.
                if (FlipboardApplication.instance.isTabletLayout && itemIds != null && !itemIds.isEmpty()) {
                    ImageDetailTabletView imageDetailTabletView = (ImageDetailTabletView) View.inflate(this, R.layout.detail_item_image_tablet, null);
                    imageDetailTabletView.setItem(item);
                    ret = new ViewPage(imageDetailTabletView);
                } else {
                    ImageDetailView imgDetailView = new ImageDetailView(this, item);
                    imgDetailView.setOnSingleTapListener(new DetailActivityClosure6(this));
                    ret = new ViewPage(imgDetailView);
                    finishWithFade = true;
                }
            } else if (item.isVideo()) {
                VideoDetailView videoView = (VideoDetailView) View.inflate(this, R.layout.detail_item_video, null);
                videoView.setItem(item);
                ret = new ViewPage(videoView);
            } else if (item.rssText != null && item.rssBaseURL != null) {
                // A local override preference takes precedence over the configured RSS template
                // URL.
                String template = preferences.getString("override_rss_html", manager.getConfigSetting().FeedTemplateHTMLURLString);
                if (template == null) {

                    // With no template, the source URL opens in any app that can handle it, or
                    // else in a new detail activity. This activity then finishes and null is
                    // returned.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL));
                    if (DisplayUtil.canHandleIntent(this, intent)) {
                        startActivity(intent);
                    } else {
                        FlipboardUtil.openDetailActivity(this, item.sourceURL, item.sectionID);
                    }
                    finish();
                } else {
                    View htmlView = new RssDetailView(this, item);
                    ret = new ViewPage(htmlView);
                }
            } else {
                webDetailView = new WebDetailView(this, item);
                ret = new ViewPage(webDetailView);
            }
        }
        return ret;
    }

    /**
     * Returns null in single view, or when the current index is outside the page range.
     */
    private View getCurrentDetailView() {
        View currentDetailView = null;
        if (flipView != null && flipView.getCurrentViewIndex() < flipView.getNumberOfPages()) {
            currentDetailView = flipView.getFlippableChildAt(flipView.getCurrentViewIndex());
        }
        return currentDetailView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyFullscreen();
    }

    @Override
    public void onDestroy() {
        // The ad observer is removed before pending ads are discarded, so the manager cannot call
        // back into a destroyed activity.
        super.onDestroy();
        if (adManager != null) {
            if (adListener != null) {
                adManager.removeObserver(adListener);
                adListener = null;
            }
            adManager.discardPendingAd(-1, false);
        }
        View view = null;
        if (flipView != null) {
            int currentViewIndex = flipView.getCurrentViewIndex();
            if (flipView.getNumberOfPages() > currentViewIndex) {
                view = flipView.getFlippableChildAt(currentViewIndex);
            }
        }

        // The current item's view is logged on the way out. view stays null without a flip view,
        // and recordItemViewed then logs nothing.
        recordItemViewed(currentItem2, view);

        String source = null;
        if (termsOpened) {
            source = "tos";
        } else if (privacyPolicyOpened) {
            source = "privacy_policy";
        } else if (accountHelpOpened) {
            source = "forget_username_pwd";
        }
        if (source != null) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, source)
                    .submit();
        }
        // Loading a blank page empties the web view's content as the activity goes away.
        if (webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().loadUrl("about:blank");
        }

        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
    }

    /**
     * Builds the result for the caller: flip count plus one plus the flip view's count, the
     * current item id when there was an id list, active time, a magazine flag and ad spacing. For
     * example, flipCount 2 and spareInt 4 report 7. setResult must come before super.finish to
     * reach the caller, and the fade override must come right after it.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        int reportFlipCount = flipCount + 1;
        if (flipView != null) {
            reportFlipCount += flipView.spareInt;
        }
        result.putExtra("usage_intent_extra_flipcount", reportFlipCount);
        if (itemIds != null && !itemIds.isEmpty() && currentItem2 != null && currentItem2.id != null) {
            result.putExtra("extra_result_item_id", currentItem2.id);
        }

        long reportActiveTime = activeTime;
        // Time since the last resume is added only when resumeTime is positive; the inherited
        // activeTime holds earlier spans.
        if (resumeTime > 0) {
            reportActiveTime += System.currentTimeMillis() - resumeTime;
        }
        result.putExtra("extra_result_active_time", reportActiveTime + extraActiveTime);

        View currentDetailView = getCurrentDetailView();
        if (currentDetailView instanceof FlipmagDetailView) {
            result.putExtra("extra_result_is_flipmag", true);
        }

        result.putExtra("pages_since_last_ad", pagesSinceLastAd);

        setResult(3, result);
        super.finish();

        if (finishWithFade) {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    /**
     * Rolls up the active time and flip count that a child activity reported with the same keys
     * this class's finish writes, so nested detail screens add to this one's totals.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        Bundle extras = data.getExtras();
        if (extras != null) {
            // Add the active time and flips reported by the finished activity
            extraActiveTime += extras.getLong("extra_result_active_time", 0);
            flipCount += extras.getInt("usage_intent_extra_flipcount", 0);
        }
    }

    @Override
    protected final String getAmlUrl() {
        // Prefers the current item's article URL, falling back to the inherited value when any
        // part is missing.
        return currentItem2 != null && currentItem2.article != null && currentItem2.article.url != null ?
                currentItem2.article.url : super.getAmlUrl();
    }

    /**
     * Trackball events are consumed and ignored.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true;
    }

    /**
     * On a tablet in multi-view mode, two fingers shrink the page and lifting them closes the
     * activity. Scale is min(1, current / initial distance). For example, fingers 400 px apart
     * that close to 300 px scale the page to 0.75. On release the activity closes when the final
     * distance is at most 110% of the start (440 px here) and only two pointers were ever used.
     * Otherwise the baseline is cleared.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (FlipboardApplication.instance.isTabletLayout && !singleView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                maxPointerCount = event.getPointerCount();
            } else {
                maxPointerCount = Math.max(event.getPointerCount(), maxPointerCount);
            }

            int action = event.getAction();
            if (event.getPointerCount() == 2) {
                float x = Math.abs(event.getX(0) - event.getX(1));
                float y = Math.abs(event.getY(0) - event.getY(1));
                // Euclidean distance between the two pointers; for example, 300 px apart
                // horizontally and 400 px vertically gives 500 px.
                currentPinchDistance = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

                ViewGroup contentContainer = getContentContainer();
                if (contentContainer == null || contentContainer.getChildCount() == 0) {
                    // Without a content child there is nothing to scale, and the event is consumed
                    // here without reaching the views.
                    return false;
                }
                View child = contentContainer.getChildAt(0);

                if (openedFromSectionFragment && backgroundBitmap != null) {
                    contentContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
                }

                if (initialPinchDistance > 0) {
                    float newScale = Math.min(1f, (float) (currentPinchDistance / initialPinchDistance));
                    child.setScaleX(newScale);
                    child.setScaleY(newScale);
                }

                // The baseline is taken when the second finger lands, so scaling starts from 1.0
                // at that distance.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                    initialPinchDistance = currentPinchDistance;
                }

                if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                    if (initialPinchDistance > 0 && currentPinchDistance <= initialPinchDistance * 1.10 && maxPointerCount == 2) {
                        // scale gesture was performed
                        if (launchedByFlipboard) {
                            finishWithFade = true;
                            finish();
                        } else {
                            navigateUp();
                        }
                        return true;

                    } else {
                        initialPinchDistance = 0;
                    }
                }

            }
        } else if (webDetailView != null) {
            // Outside that mode, the inherited gesture handling stays on while there is no web
            // view, while it is scrolled to its left edge, or while several fingers are down; a
            // horizontally scrolled page keeps one-finger swipes for itself.
            gesturesEnabled = webDetailView.getWebView() == null || webDetailView.getWebView().getScrollX() == 0 || event.getPointerCount() > 1;
        }
        // An IllegalArgumentException from normal dispatch is logged and the event is treated as
        // not handled instead of crashing the activity.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            Log.main.warn("%-E", ex);
            return false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW") && intent.getCategories() != null && intent.getCategories().contains("android.intent.category.BROWSABLE") && intent.getDataString() != null && intent.getDataString().contains("flipmag://")) {
            return;
        }
        super.startActivity(intent);
    }

    /**
     * Updates tracking after a flip and decides whether to load more pages. When the landed page
     * holds a different item, it marks the item read, logs the old item's viewed event and the new
     * item's enter event, and records a metered read. Landing on the same item only adds one to
     * flipCountSinceView and loads nothing. Pages that hold no item skip tracking but still go
     * through the load check.
     */
    public final void handleFlip(FlipUtil.Direction direction) {
        if (flipView == null) {
            return;
        }

        boolean noWork = false;
        // getCurrentDetailView returns null when the index is out of range, which leaves
        // incomingItem null.
        View view = getCurrentDetailView();
        ItemHolder holder = null;
        FeedItem incomingItem;
        if (view != null && view instanceof ItemHolder) {
            holder = (ItemHolder) view;
            incomingItem = holder.getItem();
        } else {
            incomingItem = null;
        }

        if (incomingItem != null) {
            if (!incomingItem.equals(currentItem2)) {
                FeedItem oldItem = currentItem2;
                currentItem2 = FeedItemHelper.unwrapActivityItem(incomingItem);
                int oldItemIndex = flipView.getCurrentViewIndex();
                int newItemIndex;
                if (direction == FlipUtil.Direction.NEXT) {
                    newItemIndex = oldItemIndex - 1;
                } else {
                    newItemIndex = oldItemIndex + 1;
                }
                View newView = null;
                if (flipView != null && flipView.getNumberOfPages() > newItemIndex && newItemIndex >= 0) {
                    newView = flipView.getFlippableChildAt(newItemIndex);
                }
                markItemRead(currentItem2, section);
                // When a flip starts, we log the end of the previous item and the start of the new item
                recordItemViewed(oldItem, newView);
                logItemEnter(incomingItem, section, source);
                MeteringHelper.recordRead(this, incomingItem);
                rx.Observable.just(null)
                        .compose(LifecycleBinder.bindActivity(this))
                        .observeOn(rx.schedulers.Schedulers.computation())
                        .doOnNext(new DetailActivityClosure7(this, oldItemIndex))
                        .subscribe();
            } else {
                noWork = true;
                flipCountSinceView += 1;
            }
        }

        if (!noWork) {
            int currentIndex = flipView.getCurrentViewIndex();
            int count = flipView.getNumberOfPages();

            log.info("Number of pages: %d, current index: %d", count, currentIndex);
            int pagesToEdge;
            if (direction == FlipUtil.Direction.NEXT) {
                // Pages beyond the current one in the flip direction. With 5 pages at index 3,
                // NEXT gives 1, and with maxPrefetchPages 1 that loads nothing; at index 4 it
                // gives 0 and schedules a load. PREVIOUS loads only at index 0.
                pagesToEdge = (count - currentIndex - 1);
            } else {
                pagesToEdge = currentIndex;
            }
            log.info("Direction: %s, pagesToEdge: %d", direction, pagesToEdge);

            boolean goNext = direction == FlipUtil.Direction.NEXT && pagesToEdge < maxPrefetchPages && flipView.getNumberOfPages() > 0;
            boolean goPrevious = direction == FlipUtil.Direction.PREVIOUS && pagesToEdge <= 0;
            // Loads stop once loadedPageCount exceeds maxLoadPages, which bounds how many detail
            // views stay in the flip view.
            if ((goNext || goPrevious) && loadedPageCount <= maxLoadPages) {
                DetailActivityClosure8 loadTask = new DetailActivityClosure8(this, direction);
                manager.runOnMainThread(loadTask);
            } else {
                log.debug("Not loading more");
            }
        }
    }

    /**
     * Extends the stack by one item at the edge in the given direction. The edge item's position
     * in itemIds gives the neighbour's id, and the item is looked up in the section. For example,
     * with ids [a, b, c] and b as the last page, NEXT fetches c. When metering is on, the
     * neighbour may be swapped for an interstitial or roadblock page.
     */
    final void loadAdjacentItem(FlipUtil.Direction direction) {
        int count = flipView.getNumberOfPages();

        int index = (direction == FlipUtil.Direction.PREVIOUS) ? 0 : count - 1;
        int newItemIndex = -1;
        boolean found = false;

        // Scan inward from the edge being extended until an ItemHolder gives the edge item's ID
        while (!found && index >= 0 && index < count) {
            View page = flipView.getFlippableChildAt(index);
            if (page instanceof RoadBlock) {
                break;
            }

            found = page instanceof ItemHolder;
            if (found) {
                FeedItem feedItem = ((ItemHolder) page).getItem();
                int oldIndex = itemIds.indexOf(feedItem.id);
                newItemIndex = oldIndex + ((direction == FlipUtil.Direction.NEXT) ? 1 : -1);
            } else {
                if (direction == FlipUtil.Direction.NEXT) {
                    index--;
                } else {
                    index++;
                }
            }
        }

        FeedItem newItem;
        // An index outside the list, including the -1 from an id missing from itemIds, means there
        // is no neighbour to load.
        if (newItemIndex < 0 || newItemIndex >= itemIds.size()) {
            newItem = null;
        } else {
            newItem = section.findItem(itemIds.get(newItemIndex));
        }

        index = (direction == FlipUtil.Direction.NEXT) ? -1 : 0; // -1 == append

        // Metering pages are added only while the current page is not already an interstitial or
        // roadblock. A counted read becomes an interstitial, no access becomes a roadblock, and in
        // both cases the article itself is not added.
        if (newItem != null && meteringEnabled) {
            //We first need to make sure we did not reach our limit if we find something
            View currentFlippablePage = flipView.getFlippableChildAt(flipView.getCurrentViewIndex());
            if (!(currentFlippablePage instanceof Interstitial) &&
                    !(currentFlippablePage instanceof RoadBlock)) {

                AccessType access = MeteringHelper.checkAccess(this, newItem);
                if (access == AccessType.COUNTED) {
                    Interstitial interstitial = (Interstitial) View.inflate(this, R.layout.nyt_interstitial, null);
                    String pageTitle = section.getTitle();
                    String articleTitle = newItem.getTitle();
                    interstitial.title.setText(articleTitle);
                    interstitial.section.setText(pageTitle);
                    interstitial.service = newItem.contentService;
                    // dateCreated is in seconds, so it is multiplied by 1000 for the millisecond
                    // API.
                    String date = (String) DateUtils.formatDateTime(interstitial.getContext(), newItem.dateCreated * 1000l, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                    ConfigService meteringConfig = FlipboardManager.instance.getConfigService(interstitial.service);
                    String interstitialBackgroundUrl = meteringConfig.meteringInterstitialBackgroundUrl;
                    ImageLoader.with(interstitial.getContext()).load(interstitialBackgroundUrl).into(interstitial.backgroundImage);
                    String statusMessage = MeteringHelper.getStatusMessage(meteringConfig);
                    if (statusMessage != null) {
                        int readCount = MeteringHelper.getReadCount(interstitial.getContext(), interstitial.service);
                        // The configured status template is filled with the user's read count, the
                        // per-session maximum and the service's display name.
                        statusMessage = Format.format(statusMessage, readCount, meteringConfig.meteringMaxArticleCountPerSession, meteringConfig.displayName());
                        interstitial.readCount.setText(statusMessage);
                    }

                    statusMessage = Format.format(interstitial.getResources().getString(R.string.sign_in_link_format), meteringConfig.displayName());
                    interstitial.signInLink.setText(statusMessage);
                    String authorName = newItem.getAuthorDisplayName();
                    if (authorName != null) {
                        // The byline joins the author and the upper-cased date with " | ", or
                        // shows the date alone when there is no author.
                        interstitial.byline.setText(authorName + " | " + date.toUpperCase());
                    } else {
                        interstitial.byline.setText(date.toUpperCase());
                    }
                    ImageLoader.with(interstitial.getContext()).load(meteringConfig.meteringPartnerLogo).into(interstitial.serviceLogo);
                    newItem = null;
                    interstitial.serviceLogo.setTag(interstitial.service);
                    ViewPage viewPage = new ViewPage(interstitial);
                    flipView.addFlippableView(index, viewPage, null);
                } else if (access == AccessType.NONE) {
                    RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
                    roadBlock.setService(newItem.contentService);
                    flipView.addFlippableView(index, new ViewPage(roadBlock), null);
                    newItem = null;
                }
            }
        }

        if (newItem != null) {
            FlipPage detailView = createDetailViewForItem(newItem);
            flipView.addFlippableView(index, detailView, null);
            // Only real detail pages count toward maxLoadPages; interstitial and roadblock pages
            // do not.
            loadedPageCount++;
            count = flipView.getNumberOfPages();
            // On tablets opened from a section fragment, each loaded item is reported to that
            // fragment.
            if (FlipboardApplication.instance.isTabletLayout && openedFromSectionFragment) {
                postSectionFragmentEvent();
            }
            log.info("Number of pages: %d, current index: %d", count, flipView.getCurrentViewIndex());
        } else {
            log.debug("No next item");
        }
    }

    @Override
    protected final void applyOrientation() {
        // Flipmag items use the default orientation handling; everything else follows the user's rotation setting
        if (isFlipmag) {
            // Lock Kindle Fire HD (KFTT) to portrait
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.applyOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void onCloseCornerPressed(View ignore) {
        // The clicked view is ignored; the close corner always navigates up.
        navigateUp();
    }

    /**
     * Clicks are ignored while the device is tilted or the orientation is updating. An image opens
     * the rotation-stable detail activity, and a video opens the in-app player for "youtube" items
     * when that helper is available, otherwise the generic video launcher. Both activities use
     * request code 101, and their results feed onActivityResult.
     */
    public void onDetailImageClicked(View view) {
        if (FlipboardManager.instance.isTilted() || FlipboardManager.instance.isOrientationUpdating()) {
            return;
        }
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            if (item.isImage()) {
                Intent intent = new Intent(this, DetailActivityStayOnRotation.class);
                intent.putExtra("extra_current_item", item.getIdString());
                intent.putExtra("sid", section.tocSection.remoteid);
                startActivityForResult(intent, 101);
            } else if (item.isVideo()) {
                String videoService = item.videoService;
                String url = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
                if (YouTubeHelper.isAvailable() && videoService != null && videoService.equals("youtube") && url != null) {
                    Uri uri = Uri.parse(url);
                    // The video id is the URL's "v" query parameter; the site URL is preferred
                    // over the source URL.
                    String videoId = uri.getQueryParameter("v");
                    Intent intent = new Intent(this, YouTubePlayerActivity.class);
                    intent.putExtra("youtube_video_id", videoId);
                    intent.putExtra("extra_current_item", item.getIdString());
                    intent.putExtra("sid", section.tocSection.remoteid);
                    intent.putExtra("fromInsideitem", true);
                    YouTubeHelper.log.debug("starting youtube player activity");
                    startActivityForResult(intent, 101);
                } else {
                    VideoUtil.launchVideo(this, item, section.tocSection.remoteid, false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Time since the last resume is banked here so the pause itself is not counted as time on
        // the item.
        timeSpentMillis += SystemClock.elapsedRealtime() - resumeTimestamp;
        // With metering on, pausing while a roadblock or interstitial is the current page finishes
        // the activity.
        if (flipView != null && flipView.getNumberOfPages() > 0 && meteringEnabled) {
            View currentFlippablePage = flipView.getFlippableChildAt(flipView.getCurrentViewIndex());
            if (currentFlippablePage instanceof RoadBlock || currentFlippablePage instanceof Interstitial) {
                finish();
            }
        }

        // The web view is paused and resumed explicitly only when the store flag is set.
        if (FlipboardManager.isSamsungStore && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the live span for time tracking. The background job gets the current index, or
        // 0 in single view.
        resumeTimestamp = SystemClock.elapsedRealtime();
        int currentIndex = flipView != null ? flipView.getCurrentViewIndex() : 0;
        rx.Observable.just(null)
                .compose(LifecycleBinder.bindActivity(this))
                .observeOn(rx.schedulers.Schedulers.computation())
                .doOnNext(new DetailActivityClosure9(this, currentIndex))
                .subscribe();

        if (FlipboardManager.isSamsungStore && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onResume();
        }
        // On tablets opened from a section fragment, resuming reports the current item to that
        // fragment again.
        if (FlipboardApplication.instance.isTabletLayout && openedFromSectionFragment) {
            postSectionFragmentEvent();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (flipView != null) {
            // The saved count plus one goes to the flip view's counter when there is one;
            // otherwise it goes to flipCount. For example, a saved 4 becomes 5. onCreate has
            // already run by now, so flipView reflects the restored mode.
            flipView.spareInt = savedInstanceState.getInt("extra_flipcount") + 1;
        } else {
            flipCount = savedInstanceState.getInt("extra_flipcount") + 1;
        }
    }

    /**
     * Back is handled in order: the web view's own history first, then the top fragment on the
     * back stack, then the default behaviour. In single view the page comes from
     * currentDetailView; in multi-view mode it is the current flip page.
     */
    @Override
    public void onBackPressed() {
        // A web view that handles the back press itself consumes it
        if (singleView && currentDetailView != null && currentDetailView.getView() instanceof WebDetailView) {
            if (((WebDetailView) currentDetailView.getView()).handleBackPressed()) {
                return;
            }
        } else if (getCurrentDetailView() instanceof WebDetailView) {
            if (((WebDetailView) getCurrentDetailView()).handleBackPressed()) {
                return;
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The top back-stack entry's name is used as its fragment tag. When a fragment is
            // found, it is removed and the stack popped, and the activity stays open.
            android.support.v4.app.FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }

        super.onBackPressed();
    }

    public void onShareClicked(View view) {
        // Shares the item stored in the clicked view's tag; clicks on views without an item tag do
        // nothing.
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            SocialHelper.shareWithLogin(this, section, item, "detail");
        }
    }

    /**
     * Needs a current item and a flip view, and does nothing otherwise. The manager is created
     * lazily, or replaced when a restart is asked for, with locked double checks. One listener is
     * attached per manager, since a restart clears it. A new manager is started with both spacing
     * counts. Then, when a magazine page is showing, the landing on that page is reported with any
     * ad already placed there, and the manager's shown-page count is copied back.
     */
    final void refreshAds(int pagesSinceLastAd, boolean restartAdManager) {
        // Set up the ad manager if it doesn't exist, or recreate it when restartAdManager is set
        FeedItem item = currentItem2;
        if (item == null || flipView == null) {
            return;
        }

        boolean shouldStartManager = false;

        if (adManager == null) {
            synchronized (adLock) {
                // Checked again under the lock, so a manager created by an overlapping call is
                // reused instead of being created twice.
                if (adManager == null) {
                    shouldStartManager = true;
                    adManager = FLAdManager.create(section.tocSection.remoteid, item);
                }
            }
        } else if (restartAdManager) {
            shouldStartManager = true;

            synchronized (adLock) {
                if (adListener != null) {
                    adManager.removeObserver(adListener);
                    adListener = null;
                }
                // stop and we will re-start after we build a new listener
                adManager.discardPendingAd(-1, false);
                adManager = FLAdManager.create(section.tocSection.remoteid, item);
            }
        }

        DetailActivityClosure10 callback = null;

        if (adListener == null) {
            synchronized (adLock) {
                if (adListener == null) {
                    callback = new DetailActivityClosure10(this);
                    adListener = callback;
                }
            }
        }

        // The observer is added outside the lock and only by the call that created the listener,
        // so it is never registered twice.
        if (callback != null) {
            adManager.addObserver(callback);
        }

        if (shouldStartManager) {
            adManager.start(pagesSinceLastAd, this.pagesSinceLastAd);
        }

        View currentDetailView = flipView.getCurrentView().getChild();
        if (currentDetailView instanceof FlipmagDetailView) {
            FlipmagDetailView flipmagDetailView = (FlipmagDetailView) currentDetailView;
            final int currentFlipmagPageIndex = flipmagDetailView.getCurrentPage();
            Ad ad = adsByPage.get(currentFlipmagPageIndex);
            adManager.onPageLanded(currentFlipmagPageIndex, ad, 0);
            this.pagesSinceLastAd = adManager.pagesShown;
        }
    }

    @Override
    public final String getScreenName() {
        // Usage events file this screen under "item".
        return "item";
    }

    @Override
    public final List<FeedItem> getCurrentItems() {
        // A one-item list holding currentItem2, which may hold null before an item is known.
        return Collections.singletonList(currentItem2);
    }
}
