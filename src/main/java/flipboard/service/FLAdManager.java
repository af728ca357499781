/*
 * Decides when an ad goes into a paged section and reports to the ad server what became of each
 * ad. start resets the counters and sends the first query. The query callback either stores a
 * non-native result as the pending ad and prefetches its image, or hands a native ad to observers
 * as the unseen ad. As the user pages, values queued by onNavigationAction are replayed in
 * onPageLanded to report skipped ads; that method also counts new pages and sends a fresh query
 * once the last ad is landed on or passed. nextAdToPlace releases the pending ad with a page
 * number and records it in a keyed map. Threads share this state through volatile fields and the
 * instance lock.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import flipboard.app.FlipboardApplication;
import flipboard.usage.ActionQueue;
import flipboard.gui.section.GroupHeader;
import flipboard.model.Ad;
import flipboard.model.FlintObject;
import flipboard.model.FeedItem;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Observable;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;

/**
 * Handles ad querying & navigation.
 */
public class FLAdManager extends Observable<FLAdManager, FLAdManager.Message, Ad> {

    public static final Log log = Log.get("admanager");

    /**
     * Static, so the first start caches the accessibility setting for every later manager; a later
     * change of the setting is not seen.
     */
    private static Boolean touchExplorationEnabled;

    /**
     * Sent with every ad query.
     */
    private final String placementId;
    /**
     * Stays false until start runs, so the instance methods that check it do nothing before start;
     * this matters because the lists are null until then.
     */
    private boolean adsEnabled;

    /**
     * Pages counted since the last ad. It is sent as the query's page count and compared with the
     * pending ad's min_pages_before_shown.
     */
    public volatile int pagesShown;

    /**
     * Adds up the numTocSections of each newly counted page and is reset together with pagesShown.
     */
    public volatile int itemsShownSinceLastAd;

    /**
     * The fetched non-native ad waiting to be placed. There is at most one, because a query result
     * is refused while one is pending.
     */
    volatile AdAssetPair pendingAd;
    /**
     * Callback of the query in flight. Each callback compares itself to this field to tell whether
     * it is still current, so clearing or replacing the field turns a late response into an
     * unplaced ad.
     */
    volatile FlapCallback<Ad> pendingQuery;

    // -1 until a page has been landed on
    private volatile int lastPageIndexShown;

    // Last landed page, -1 before the first landing
    private volatile int lastLandedPage;

    /**
     * Placed ads keyed by page*2 when they have an asset and page*2-1 when they don't, so a key
     * range between two landings finds every ad passed over.
     */
    private IndexedEntries adPages;

    // Navigation actions queued until the next landing, with their times
    private List<Integer> queuedNavigationActions;
    private List<Long> queuedNavigationTimes;

    /**
     * A native ad delivered to observers but not yet landed on. While it is set, no requery
     * happens and further native ads are logged as unplaced.
     */
    public Ad unseenAd;
    /**
     * Optional; when present it supplies the partner id and the subscription state sent with
     * queries.
     */
    private final FeedItem feedItem;
    /**
     * The last ad placed or the last native ad received; its page decides when a requery happens.
     */
    volatile Ad lastAd;

    /**
     * Uses the configured size for the current orientation when its width is nonzero, and
     * otherwise the screen size minus padding. For example, a 1080x1920 portrait screen with
     * portraitWidth 0, widthPadding 40 and heightPadding 100 gives 1040x1820.
     */
    public static Point getAdSize() {
        FlipboardManager flipboard = FlipboardManager.instance;
        Point size;
        if (FlipboardApplication.instance.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (flipboard.landscapeWidth == 0) {
                size = new Point(DisplayUtil.getScreenWidth() - flipboard.widthPadding, DisplayUtil.getScreenHeight() - flipboard.heightPadding);
            } else {
                size = new Point(flipboard.landscapeWidth, flipboard.landscapeHeight);
            }
        } else {
            if (flipboard.portraitWidth == 0) {
                size = new Point(DisplayUtil.getScreenWidth() - flipboard.widthPadding, DisplayUtil.getScreenHeight() - flipboard.heightPadding);
            } else {
                size = new Point(flipboard.portraitWidth, flipboard.portraitHeight);
            }
        }
        return new Point(size.x, size.y);
    }

    public static FLAdManager create(String placementId) {
        return new FLAdManager(placementId, null);
    }

    public static FLAdManager create(String placementId, FeedItem feedItem) {
        return new FLAdManager(placementId, feedItem);
    }

    /**
     * Construction sends nothing; start must be called before the manager does any work.
     */
    private FLAdManager(String placementId, FeedItem feedItem) {
        this.placementId = placementId;
        this.feedItem = feedItem;
    }

    /** Start ad management at the specified page, as a number of pages have been shown into the section already. */
    public final void start(int first, int pagesShownToNow) {
        discardPendingAd(-1, false);
        pendingAd = null;
        unseenAd = null;
        pagesShown = pagesShownToNow;
        itemsShownSinceLastAd = 0;
        lastPageIndexShown = -1;
        lastAd = null;
        pendingQuery = null;
        lastLandedPage = -1;
        adPages = new IndexedEntries();
        queuedNavigationActions = new ArrayList<>();
        queuedNavigationTimes = new ArrayList<>();

        // Ads are on by default and can be turned off with the enable_ads preference.
        adsEnabled = FlipboardManager.instance.preferences.getBoolean("enable_ads", true);

        if (touchExplorationEnabled == null) {
            AccessibilityManager am = (AccessibilityManager) FlipboardApplication.instance.getSystemService(Context.ACCESSIBILITY_SERVICE);
            touchExplorationEnabled = am.isTouchExplorationEnabled();
        }
        // With touch exploration on, ads stay off for this run whatever the preference says.
        adsEnabled &= !touchExplorationEnabled;
        if (adsEnabled) {
            // The initial query is flagged initLoad and carries the pages already shown as its
            // page count.
            sendQuery(true, first, null, pagesShownToNow, null, null);
        }
    }

    /**
     * Queues the value with a timestamp. onPageLanded treats each value as a page index, and the
     * timestamps are only recorded and cleared.
     */
    public final void onNavigationAction(int direction) {
        if (adsEnabled) {
            log.debug("nav action %s", direction);
            synchronized (this) {
                queuedNavigationActions.add(direction);
                queuedNavigationTimes.add(System.currentTimeMillis());
            }
        }
    }

    public final int getPagesShown() {
        return pagesShown;
    }

    /**
     * Handles a landing on a page; ad is non-null when that page is an ad. Skips are reported
     * first, then the landing is counted, and then either a requery or a plain impression log
     * follows.
     */
    public final void onPageLanded(int page, Ad ad, int numTocSections) {
        if (adsEnabled) {
            List<Runnable> batchActions = null;
            synchronized (this) {
                // First, batch the skip events before later actions
                log.info("handleQueuedNavigationActions: %s, lastLand=%s currLand=%s", queuedNavigationActions, lastLandedPage, page);
                // Each queued value is treated as a hop from the previous position, starting at
                // the last landed page.
                int prevLand = lastLandedPage;
                for (int j = 0; j < queuedNavigationActions.size(); ++j) {
                    int action = queuedNavigationActions.get(j);
                    // A hop to the same page passes over nothing; prevLand still advances below.
                    if (action != prevLand) {
                        NavigableMap<Integer, AdAssetPair> adsSkipped;
                        if (action > prevLand) {
                            // The end is exclusive only when the hop ends on the page being
                            // landed, so an ad keyed on that page's even key is logged as an
                            // impression below rather than as skipped. Example: prevLand 3, action
                            // 6, page 6 gives keys 7 to 11.
                            final boolean inclusiveEnd = action != page;
                            adsSkipped = adPages.entries.subMap(prevLand * 2, false, action * 2, inclusiveEnd);
                            log.debug("forward adPages %s => %s(current, %s): %s", prevLand, action, inclusiveEnd, adsSkipped.keySet());
                        } else {
                            // Mirror of the forward case. Example: prevLand 5, action 2, page 2
                            // gives keys 5 to 9, and key 4 is left for the landing.
                            final boolean inclusiveStart = action != page;
                            adsSkipped = adPages.entries.subMap(action * 2, inclusiveStart, prevLand * 2, false);
                            log.debug("backward adPages %s(current,%s) <= %s: %s", action, inclusiveStart, prevLand, adsSkipped.keySet());
                        }
                        final Collection<AdAssetPair> adsToReport = adsSkipped.values();
                        if (adsToReport != null) {
                            if (batchActions == null) {
                                batchActions = new ArrayList<>();
                            }
                            // Reports are deferred in Runnables, so the network requests are made
                            // after the lock is released.
                            batchActions.add(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     for (AdAssetPair adEntry : adsToReport) {
                                                         logImpression(adEntry.ad.getImpressionValue(), FLAdManager.ImpressionEvent.SKIPPED, adEntry.ad.impression_tracking_urls);
                                                     }
                                                 }
                                             }
                            );
                        }
                    }
                    prevLand = action;
                }
                // Both lists are emptied together, so each queued value is handled only once.
                queuedNavigationActions.clear();
                queuedNavigationTimes.clear();
            }

            // Next, emit batched actions in order
            if (batchActions != null) {
                for (Runnable runnable : batchActions) {
                    runnable.run();
                }
            }

            // Next, handle the landing itself, and query again if we landed on or skipped past the last ad
            String impressionValue = null;
            FLAdManager.ImpressionEvent impressionEvent = null;
            List<String> impressionTrackingUrls = null;
            boolean query = false;
            int queryPages = -1;
            synchronized (this) {
                // Stored before the checks, so the next batch of hops starts from this page.
                lastLandedPage = page;
                if (ad != null) {
                    // Landed on an ad
                    impressionValue = ad.getImpressionValue();
                    impressionEvent = FLAdManager.ImpressionEvent.IMPRESSION;
                    impressionTrackingUrls = ad.impression_tracking_urls;

                    // Landing on the native ad clears unseenAd; this is what allows the requery
                    // check below to pass.
                    if (ad == unseenAd) {
                        unseenAd = null;
                        log.debug("landed on ad, making it no longer unseen: %s", ad);
                    }

                    if (ad.dfpAd != null) {
                        ad.dfpAd.onLanded();
                    }

                    // Requery only when nothing is pending or in flight, an ad exists and no
                    // native ad is unseen. The counters restart at 0 because the ad page itself
                    // does not count as content.
                    if (pendingAd == null && pendingQuery == null && lastAd != null && unseenAd == null) {
                        // Scrolled onto the last ad shown
                        log.info("last ad with query %s, lastAdPageIndex=%s", page, lastAd.getPage());
                        query = true;
                        pagesShown = 0;
                        itemsShownSinceLastAd = 0;
                        lastPageIndexShown = page;
                    }
                } else {
                    // Revisited pages don't count. For example, with lastPageIndexShown 5, landing
                    // on 4 changes nothing, while landing on 6 adds one page.
                    if (lastPageIndexShown < 0 || page > lastPageIndexShown) {
                        // Only count pages beyond the highest page index shown so far
                        pagesShown += 1;
                        itemsShownSinceLastAd += numTocSections;
                        lastPageIndexShown = page;
                    }
                    // Passing the last ad's page triggers a requery. This page already counts, so
                    // pagesShown restarts at 1, but the query reports 0 through queryPages.
                    if (pendingAd == null && pendingQuery == null && lastAd != null && page >= lastAd.getPage() && unseenAd == null) {
                        // Scrolled past the last ad shown
                        log.info("issuing new query because we skipped past last ad %s", page);
                        query = true;
                        pagesShown = 1;
                        itemsShownSinceLastAd = numTocSections;
                        lastPageIndexShown = page;
                        queryPages = 0;
                    }
                }
            }
            log.info("landed on page page=%s landedOnAd=%s pagesShown=%s lastPageIndexShown=%s itemsShownSinceLastAd=%s unseenNativeAd=%s", page, ad != null, pagesShown, lastPageIndexShown, itemsShownSinceLastAd, unseenAd);

            if (query) {
                // When querying, the landing impression rides on the query request instead of
                // being logged separately; sendQuery also pings the tracking URLs for an
                // IMPRESSION.
                sendQuery(false, page, impressionValue, queryPages >= 0 ? queryPages : pagesShown, impressionEvent, impressionTrackingUrls);
            } else if (impressionValue != null) {
                // impressionValue is non-null only when ad was non-null, so ad is set here.
                logImpression(impressionValue, impressionEvent, ad.impression_tracking_urls);
            }
        }
    }

    /**
     * True for an expired pending ad as well, so nextAdToPlace gets the chance to discard it and
     * requery. The volatile field is read once into a local so both tests use the same ad.
     */
    public final boolean isAdReady() {
        if (!adsEnabled) {
            return false;
        }
        AdAssetPair pendingAd = this.pendingAd;
        if (pendingAd != null) {
            long now = System.currentTimeMillis();
            return (pendingAd.ad.isExpired(now) || pagesShown >= pendingAd.ad.min_pages_before_shown);
        }
        return false;
    }

    /**
     * @param currentPage Page from which the ad will be placed into.
     * @return An ad to place, or null if none.
     */
    public final AdAssetPair nextAdToPlace(int currentPage, GroupHeader groupHeader) {
        if (!adsEnabled) {
            return null;
        }
        if (isAdReady()) {
            Ad discardAd = null;
            AdAssetPair pendingAd;
            synchronized (this) {
                // Read again under the lock, because another thread may have taken or replaced the
                // ad since isAdReady.
                pendingAd = this.pendingAd;
                boolean onlyGroupItem = groupHeader == null;
                if (!onlyGroupItem) {
                    // Within a group, place only after its last item
                    onlyGroupItem = groupHeader.index == groupHeader.total - 1;
                }
                if (pendingAd == null || !onlyGroupItem) {
                    return null;
                }
                Ad ad = pendingAd.ad;
                long now = System.currentTimeMillis();
                if (ad.isExpired(now)) {
                    this.pendingAd = null;
                    discardAd = ad;
                    log.info("nextAdToPlace: discarding expired ad, %s ms ago", now - ad.getTime());
                } else if (pagesShown >= ad.min_pages_before_shown) {
                    // We can show the ad, now or some time after currentPage

                    // This prevents ads on pages we've already shown
                    int pageNumber = Math.max(currentPage, lastPageIndexShown) + 1;

                    log.info("next ad at %s at %s, lastPageIndexShown=%s pagesShownSinceLastAd=%s itemsShownSinceLastAd=%s", pageNumber, currentPage, lastPageIndexShown, pagesShown, itemsShownSinceLastAd);
                    this.pendingAd = null;
                    ad.setPage(pageNumber);
                    // This page becomes the threshold that onPageLanded compares against to
                    // requery.
                    lastAd = ad;
                    // Ads with an asset take the page's even key, ads without one the odd key before it
                    if (pendingAd.asset == null) {
                        adPages.entries.put(pageNumber * 2 - 1, pendingAd);
                    } else {
                        adPages.entries.put(pageNumber * 2, pendingAd);
                    }
                    return pendingAd;
                }
            }
            // discardAd is set only when pendingAd is set, so this runs only after an expiry.
            if (discardAd != null && pendingAd != null) {
                sendQuery(false, currentPage, pendingAd.ad.getImpressionValue(), pagesShown, FLAdManager.ImpressionEvent.UNPLACED, pendingAd.ad.impression_tracking_urls);
            }
        }
        return null;
    }

    public static boolean shouldShowHitRects() {
        return FlipboardManager.instance.preferences.getBoolean("show_hitrects_for_ads", false);
    }

    /**
     * Read from preferences on every call and false by default.
     */
    public static boolean isFrequencyCapDisabled() {
        return FlipboardManager.instance.preferences.getBoolean("disable_ad_frequency_cap", false);
    }

    /**
     * A prefetched ad takes priority over a query in flight. With query set, the unplaced report
     * travels with a new query sent from lastPageIndex, which the assert requires to be
     * non-negative. Without it, the ad is only logged.
     */
    public final void discardPendingAd(int lastPageIndex, boolean query) {
        if (adsEnabled) {
            assert !query || lastPageIndex >= 0;
            AdAssetPair pendingAd = null;
            boolean discardQuery = false;
            synchronized (this) {
                if (this.pendingAd != null) {
                    // First check for a pre-fetched ad that hasn't been placed
                    pendingAd = this.pendingAd;
                    this.pendingAd = null;
                } else if (pendingQuery != null) {
                    // Check for an unfinished query in progress
                    discardQuery = true;
                    // Clearing the field cancels the query in effect: when its response arrives it
                    // is logged as unplaced. When query is false this happens silently.
                    pendingQuery = null;
                }
            }
            if (pendingAd != null) {
                if (query) {
                    sendQuery(false, lastPageIndex, pendingAd.ad.getImpressionValue(), pagesShown, FLAdManager.ImpressionEvent.UNPLACED, pendingAd.ad.impression_tracking_urls);
                } else {
                    logImpression(pendingAd.ad.getImpressionValue(), FLAdManager.ImpressionEvent.UNPLACED, pendingAd.ad.impression_tracking_urls);
                }

            } else if (query && discardQuery) {
                log.warn("discarding in progress ad");
                sendQuery(false, lastPageIndex, null, pagesShown, FLAdManager.ImpressionEvent.UNPLACED, null);
            } else {
                log.info("no ad to discard");
            }
        }
    }

    public final void discardAd() {
        discardPendingAd(-1, false);
    }

    /**
     * Replaces pendingQuery, which makes any earlier response in flight stale. Non-native results
     * wait as pendingAd, while native results go straight to observers.
     */
    private void sendQuery(boolean initLoad, final int landingPage, String displayImpressionValue, int pageCount, FLAdManager.ImpressionEvent event, List<String> trackingUrls) {
        pendingQuery = new FlapCallback<Ad>() {
            @Override
            public void notifySuccess(Ad o) {
                final Ad ad = o;
                boolean queryConfirmed = false;
                Ad.Asset asset = null;
                // The check is done once without the lock, so stale responses skip getAdSize, and
                // again under the lock, where it decides.
                if (this == pendingQuery) {
                    Point display = getAdSize();
                    synchronized (FLAdManager.this) {
                        if (this == pendingQuery) {
                            pendingQuery = null;
                            // Take the new ad only while no other ad is pending
                            if (ad != null && pendingAd == null) {
                                ad.setTime(System.currentTimeMillis());
                                if (!ad.isNative()) {
                                    // The asset is chosen for the current ad size and may be null;
                                    // the ad is then keyed on its odd key when placed.
                                    AdAssetPair assetPair = new AdAssetPair(ad, ad.getBestAssetToDisplay(display.x, display.y, false));
                                    pendingAd = assetPair;
                                    asset = assetPair.asset;
                                }
                                queryConfirmed = true;
                            }
                        }
                    }
                }

                if (queryConfirmed) {
                    // At most one native ad can be unseen at a time, so a second one is reported
                    // as unplaced.
                    if (ad.isNative()) {
                        if (unseenAd == null) {
                            lastAd = ad;
                            unseenAd = ad;
                            notifyObservers(FLAdManager.Message.AD_RECEIVED, ad);
                        } else {
                            logImpression(ad.getImpressionValue(), FLAdManager.ImpressionEvent.UNPLACED, ad.impression_tracking_urls);
                        }
                    } else {
                        notifyObservers(FLAdManager.Message.AD_RECEIVED, ad);
                    }
                } else {
                    // Last-minute ad discarded
                    if (ad != null) {
                        logImpression(ad.getImpressionValue(), FLAdManager.ImpressionEvent.UNPLACED, ad.impression_tracking_urls);
                    }
                }

                // The image prefetch runs outside the lock, using the asset captured inside it.
                if (asset != null) {
                    // Prefetch the ad
                    ImageLoader.with(FlipboardApplication.instance).load(asset.url).prefetch();
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.error("QUERY FAIL %s", errorMessage);
                synchronized (FLAdManager.this) {
                    // Only the current query is cleared; a stale failure leaves a newer query in
                    // place.
                    if (this == pendingQuery) {
                        pendingQuery = null;
                    }
                }
            }
        };
        // Captured locally so the request gets this exact callback even if pendingQuery changes
        // meanwhile.
        FlapCallback<Ad> flapCallback = pendingQuery;
        String sfdid = null;
        String subscriptionToken = null;
        if (feedItem != null) {
            sfdid = feedItem.partnerID;
            subscriptionToken = FlipboardManager.instance.currentUser.getSubscriptionState(feedItem.service);
        }

        // netType is mobile only when activeNetworkInfo is non-null and connected, so getSubtype
        // below is reached only in that case; otherwise subtype is 0.
        String netType = "none";
        ConnectivityManager cm = (ConnectivityManager) FlipboardManager.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        boolean isWiFi = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        boolean isMobile = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        if (isWiFi) {
            netType = "wifi";
        } else if (isMobile) {
            netType = "mobile";
        }
        int subtype = "mobile".equals(netType) ? activeNetworkInfo.getSubtype() : 0;
        // event may be null, as on the initial query; a null key is sent then.
        new AdQueryRequest(FlipboardManager.instance, FlipboardManager.instance.currentUser).configure(placementId, sfdid, initLoad, landingPage, displayImpressionValue, event != null ? event.key : null, System.currentTimeMillis(), pageCount, subscriptionToken, flapCallback, netType, subtype);

        // Only IMPRESSION events ping the tracking URLs; skipped and unplaced ads do not.
        if (event == FLAdManager.ImpressionEvent.IMPRESSION && trackingUrls != null && !trackingUrls.isEmpty()) {
            // Track it
            trackUrls(trackingUrls);
        }
    }

    /**
     * Static and independent of any manager's state. A failure is only logged, and the event is
     * not retried.
     */
    public static void logImpression(String displayImpressionValue, FLAdManager.ImpressionEvent event, List<String> trackingUrls) {
        long now = System.currentTimeMillis();

        new ImpressionLogRequest(FlipboardManager.instance, FlipboardManager.instance.currentUser).configure(displayImpressionValue, event != null ? event.key : null, now, new FlapCallback<FlintObject>() {
                    @Override
                    public void notifySuccess(FlintObject object) {
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        log.error("IMPRESSION FAIL %s", errorMessage);
                    }
                }
        );

        if (event == FLAdManager.ImpressionEvent.IMPRESSION && trackingUrls != null && !trackingUrls.isEmpty()) {
            // Track it
            trackUrls(trackingUrls);
        }
    }

    public static void logAdEvent(String key) {
        // An empty or null key is ignored, and events are sent with value 0.
        if (!TextUtils.isEmpty(key)) {
            sendMetric(key, System.currentTimeMillis(), 0);
        }
    }

    /**
     * Unlike logAdEvent, this does not check the key.
     */
    public static void logAdMetric(String key, long value) {
        sendMetric(key, System.currentTimeMillis(), value);
    }

    private static void sendMetric(String key, long time, long value) {
        log.warn("logging ad metric: " + key);
        FlipboardManager flipboard = FlipboardManager.instance;
        User user = flipboard.currentUser;
        new AdMetricRequest(flipboard, user).configure(key, value, time, new FlapCallback<FlintObject>() {
            @Override
            public void notifySuccess(FlintObject object) {
                // no-op
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.error("IMPRESSION FAIL %s", errorMessage);
            }
        });
    }

    private static void trackUrls(List<String> urls) {
        // Empty entries are skipped, and each remaining URL gets its own request.
        for (String trackingUrl : urls) {
            if (!TextUtils.isEmpty(trackingUrl)) {
                FlipboardManager flipboard = FlipboardManager.instance;
                User user = flipboard.currentUser;
                // The URL is only requested for its side effect as a tracking ping; the request
                // does not parse the response.
                new RawUrlRequest(flipboard, user).setUrl(trackingUrl);
            }
        }
    }

    /**
     * The tracking URLs are pinged even when the click value is empty and no click request is
     * sent.
     */
    public static void logClick(String clickImpressionValue, List<String> trackingUrls) {
        if (!TextUtils.isEmpty(clickImpressionValue)) {
            log.warn("logging ad click: " + clickImpressionValue);

            FlipboardManager flipboard = FlipboardManager.instance;
            User user = flipboard.currentUser;
            long now = System.currentTimeMillis();

            new AdClickRequest(flipboard, user).configure(clickImpressionValue, now, new FlapCallback<FlintObject>() {
                @Override
                public void notifySuccess(FlintObject object) {
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    log.warn("ad click request failed with error: %s", errorMessage);
                }
            });
        }

        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            trackUrls(trackingUrls);
        }
    }

    /**
     * A null link does nothing. A market link opens through ACTION_VIEW; a flipboard link with
     * host showSection opens the section named by its last path segment; other flipboard links go
     * to the URL handler; anything else opens the detail view.
     */
    public static void openAdLink(Context context, Section section, Ad ad, String linkValue) {
        if (linkValue != null) {
            if (linkValue.startsWith("market:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkValue));
                context.startActivity(intent);
            } else if (linkValue.startsWith("flipboard:")) {
                Uri uri = Uri.parse(linkValue);
                if ("showSection".equalsIgnoreCase(uri.getHost())) {
                    String sectionId = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(sectionId)) {
                        String title = uri.getQueryParameter("title");
                        String image = uri.getQueryParameter("imageURL");
                        String referringItem = uri.getQueryParameter("referrer");
                        String partnerID = "advertisement";
                        // Example: a referrer query value r makes r the partner id; without one,
                        // advertisement is used.
                        if (!TextUtils.isEmpty(referringItem)) {
                            partnerID = referringItem;
                        }
                        Section adSection = FlipboardManager.instance.currentUser.findSection(sectionId);
                        // A section the user doesn't have is created and added as a temporary
                        // section, so it can be opened.
                        if (adSection == null) {
                            adSection = new Section(sectionId, title, "flipboard", image, false);
                            FlipboardManager.instance.currentUser.addTempSection(adSection);
                        }
                        // These fields receive the ad's id, its category and the originating
                        // section's remote id before the section opens.
                        adSection.pageIndex = ad.ad_id;
                        adSection.subtitle = ActionQueue.getAdCategory(ad);
                        adSection.headline = section.tocSection.remoteid;
                        context.startActivity(adSection.createIntent(context, partnerID));
                    }
                } else {
                    // When the handler returns false, the link opens in the detail view.
                    if (!FlipboardUrlHandler.handleUrl(context, uri, "advertisement", null)) {
                        FlipboardUtil.openDetailActivity(context, linkValue, section.tocSection.remoteid);
                    }
                }
            } else {
                FlipboardUtil.openDetailActivity(context, linkValue, section.tocSection.remoteid);
            }
        }
    }

    /**
     * What this manager tells its observers.
     */
    public enum Message {
        /**
         * Sent for each accepted non-native ad and for each native ad that becomes the unseen ad.
         */
        AD_RECEIVED
    }

    /**
     * What became of an ad, as the ad server records it; key is the value sent.
     */
    public enum ImpressionEvent {
        /**
         * IMPRESSION is used for a landing on an ad, SKIPPED for an ad passed over between
         * landings, and UNPLACED for an ad fetched but never shown.
         */
        IMPRESSION("impression"), SKIPPED("skipped"), UNPLACED("unplaced");

        public final String key;

        ImpressionEvent(String key) {
            this.key = key;
        }
    }
}
