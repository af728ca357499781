/*
 * Validates feed items from the server, rewrites magazine URLs, and preloads the URLs an item
 * needs, counting that work in static counters grouped by kind. prefetchAction hands each item to
 * preloadItemUrls. That method takes its list from getUrlsToPrefetch and passes each URL, with the
 * counter pair for the item's kind (magazine, RSS or other), to DownloadCache.downloadAndMeasure.
 * reportPreloadStats later turns each non-zero counter pair into a usage event and zeros it, so
 * each report covers only the span since the previous one. All state lives in the static atomic
 * fields, which any thread that preloads or reports shares.
 */
package flipboard.service;

import android.text.TextUtils;

import com.squareup.okhttp.HttpUrl;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.functions.Action1;

public final class FeedItemHelper {
    /**
     * Counters come in pairs, an int count and a long item total, grouped by kind: magazine, RSS,
     * section and share image. The preload pairs are handed to downloadAndMeasure. The used pairs
     * and the share-image pair are not written in this class; reportPreloadStats only reads and
     * zeros them.
     */
    public static final AtomicInteger magazinePreloadCount = new AtomicInteger();
    public static final AtomicLong magazinePreloadItems = new AtomicLong();
    public static final AtomicInteger magazineUsedCount = new AtomicInteger();
    public static final AtomicLong magazineUsedItems = new AtomicLong();
    public static final AtomicInteger rssPreloadCount = new AtomicInteger();
    public static final AtomicLong rssPreloadItems = new AtomicLong();
    public static final AtomicInteger rssUsedCount = new AtomicInteger();
    public static final AtomicLong rssUsedItems = new AtomicLong();
    public static final AtomicInteger sectionPreloadCount = new AtomicInteger();
    public static final AtomicLong sectionPreloadItems = new AtomicLong();
    public static final AtomicInteger sectionUsedCount = new AtomicInteger();
    public static final AtomicLong sectionUsedItems = new AtomicLong();
    public static final AtomicInteger shareImageCount = new AtomicInteger();
    public static final AtomicLong shareImageItems = new AtomicLong();
    /**
     * Rx callback form of preloadItemUrls, for places that take an Action1 over feed items.
     */
    public static final Action1<FeedItem> prefetchAction = new Action1() {
        @Override
        public final void call(Object arg) {
            FeedItem feedItem = (FeedItem) arg;
            preloadItemUrls(feedItem);
        }
    };

    /**
     * Verify that the item is a structurally valid object.
     */
    public static boolean isValidItem(FeedItem feedItem) {
        // Only the first branch whose type test matches is checked. For example, an image item
        // that has an image never reaches the null-child test at the end.
        boolean result = true;
        if (feedItem == null) {
            result = false;
        } else if (feedItem.isStatus() && feedItem.getPlainText() == null && ((feedItem.urls == null || feedItem.urls.isEmpty()) && (feedItem.original == null || !isValidItem(feedItem.original)))) {
            result = false;
            Log.main.error("Got empty status update");
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "empty_status");
        } else if ((feedItem.isImage() || feedItem.isVideo()) && feedItem.getImage() == null) {
            result = false;
            Log.main.error("Got empty image");
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "empty_image");
        } else if (feedItem.isSection() && feedItem.getDetailSectionLink() == null) {
            result = false;
            Log.main.error("Got invalid section link");
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "empty_section_link");
        } else if (feedItem.isNativeAd() && !isValidItem(feedItem.refersTo)) {
            result = false;
            Log.main.error("Got invalid native ad");
        } else if (feedItem.isSectionCover() && (!feedItem.isSectionCover() || (feedItem.section == null || feedItem.section.remoteid == null))) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_section_cover_item");
            Log.main.error("Got invalid section cover item");
            result = false;
        } else if (feedItem.isActivityItem() && !isValidItem(feedItem.refersTo)) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_activity_item");
            Log.main.error("Got invalid section cover item");
            result = false;
        } else if (feedItem.isGroup()) {
            // A group needs a non-empty child list, and any child that is itself a group fails it
            // at once.
            result = feedItem.items != null && !feedItem.items.isEmpty();
            if (result) {
                for (FeedItem fi : feedItem.items) {
                    if (fi != null && fi.isGroup()) {
                        Log.main.error("Got group item within group item");
                        result = false;
                        break;
                    }
                    // The &= keeps checking later children after one fails, so each bad child logs
                    // its own reason; a null child fails through the first branch.
                    result &= isValidItem(fi);
                }
            }
            if (!result) {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "invalid_franchise_item");
                Log.main.error("Got invalid franchise item");
            }
        } else if (feedItem.items != null && feedItem.items.contains(null)) {
            UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "null_child_item");
            Log.main.error("Got item with sub items containing null");
            result = false;
        }

        // Debug builds also report each rejected item as JSON; a null item is never reported.
        if (!result && feedItem != null && FlipboardManager.instance.isDebug) {
            FlipboardUtil.reportError(new IllegalStateException(Format.format("Invalid %s item from server", feedItem.type)), FlipboardUtil.ErrorSeverity.INFO, JsonUtils.toJson(feedItem));
        }
        return result;
    }

    /**
     * For an activity item, return the item it refers to. Otherwise, return the item as is.
     */
    public static FeedItem unwrapActivityItem(FeedItem item) {
        // A null item, or any non-activity item, comes back unchanged.
        if (item != null && item.isActivityItem()) {
            return item.refersTo;
        }
        return item;
    }

    /**
     * The item's primary item (FeedItem.getPrimaryItem); null for no item.
     */
    public static FeedItem getPrimaryItem(FeedItem item) {
        return item != null ? item.getPrimaryItem() : null;
    }

    /**
     * Adds "formFactor=phone" on non-tablet layouts and, if enabled, routes the URL through the flipmag proxy.
     */
    public static String toFlipmagUrl(String url) {
        // Applies on phone layouts only, and the contains check keeps a second call from adding
        // the parameter twice. The parameter is joined with an ampersand, so it extends a query
        // string already in the URL.
        if (!FlipboardApplication.instance.isTabletLayout && !url.contains("&formFactor=phone")) {
            url += "&formFactor=phone";
        }

        // The proxy rewrite is off unless the use_flipmag_proxy preference is set.
        if (FlipboardManager.instance.preferences.getBoolean("use_flipmag_proxy", false)) {
            String proxyServer = FlipboardManager.instance.preferences.getString("flipmag_proxy_server", "http://cdn.content.example/flipmag-beta/flipmag");
            if (proxyServer.contains("cdn.content.example")) {
                // Proxy is the CDN host itself: switch to its beta path.
                url = url.replace("http://cdn.content.example/flipmag", "http://cdn.content.example/flipmag-beta/flipmag");
            } else {
                // For any other proxy host, the original target is pulled out of the flipmag query
                // and wrapped again. An input of A/flipmag?url=B becomes the proxy server, then
                // the encoded proxy.php path, then B. Without the marker the whole URL is wrapped
                // as is.
                int i = url.indexOf("/flipmag?url=");
                if (i >= 0) {
                    i += "/flipmag?url=".length();
                    url = url.substring(i);
                }

                url = proxyServer + "/?url=tools/articleproxy/proxy.php%3Furl%3D" + url;
            }
        }

        return url;
    }

    /**
     * Downloads each prefetch URL of the item, using the cached list if there is one. Each URL
     * charges the counter pair for the item's kind, tested in the order flipmag, then RSS, with
     * section as the fallback.
     */
    public static void preloadItemUrls(FeedItem item) {
        List<String> urlsToFetch;
        AtomicInteger urlFetchCounter;
        AtomicLong itemCounter;
        urlsToFetch = FeedItemHelper.getUrlsToPrefetch(item, false);
        for (String url : urlsToFetch) {
            if (item.isFlipmagItem()) {
                urlFetchCounter = magazinePreloadCount;
                itemCounter = magazinePreloadItems;
            } else if (item.isRssItem()) {
                urlFetchCounter = rssPreloadCount;
                itemCounter = rssPreloadItems;
            } else {
                urlFetchCounter = sectionPreloadCount;
                itemCounter = sectionPreloadItems;
            }
            flipboard.util.DownloadCache.downloadAndMeasure(url, urlFetchCounter, itemCounter);
        }
    }

    public static List<String> getUrlsToPrefetch(FeedItem item, boolean rebuild) {
        // The cached urlsToPrepareForMinimalOffline list wins unless rebuild is true. A freshly
        // built list is returned but not stored back on the item.
        if (rebuild || item.urlsToPrepareForMinimalOffline == null) {
            if (item.article != null) {
                // At most four URLs, in this order: magazine page, latest flipmag page, article
                // URL and article template.
                List<String> urls = new ArrayList<>(4);

                // The magazine URL to preload goes through toFlipmagUrl.
                if (!TextUtils.isEmpty(item.sourceMagazineURL)) {
                    urls.add(toFlipmagUrl(item.sourceMagazineURL));
                    // Preload the latest flipmag page, too.
                    String latestFlipmagUrl = FlipboardManager.instance.preferences.getString("latest_flipmag_url", null);
                    if (latestFlipmagUrl != null) {
                        urls.add(latestFlipmagUrl);
                    }
                }
                if (!TextUtils.isEmpty(item.article.url)) {
                    urls.add(item.article.url);
                    // The template is added only when the article also has a URL and the item has
                    // a magazine URL to base it on.
                    if (!TextUtils.isEmpty(item.article.templatePath) && !TextUtils.isEmpty(item.sourceMagazineURL)) {
                        // Preload the article template under the magazine URL's path
                        HttpUrl flipmagUrl = HttpUrl.parse(item.sourceMagazineURL);
                        // Only the scheme, host and encoded path segments of the magazine URL are
                        // copied, so its query and fragment are dropped. A magazine URL with path
                        // /a/b and a query, plus template t.html, gives the same scheme and host
                        // with path /a/b/t.html.
                        HttpUrl.Builder builder = new HttpUrl.Builder();
                        builder.scheme(flipmagUrl.scheme());
                        builder.host(flipmagUrl.host());
                        for (String segment : flipmagUrl.encodedPathSegments()) {
                            builder.addEncodedPathSegment(segment);
                        }
                        urls.add(builder.build().toString() + "/" + item.article.templatePath);
                    }
                }
                return urls;
            } else if (rebuild && item.isPost() && !item.isRssItem()) {
                return Collections.singletonList(item.sourceURL);
            }

            return Collections.emptyList();
        }


        return item.urlsToPrepareForMinimalOffline;
    }

    /**
     * Pairs that counted nothing since the last call are skipped by reportAndReset, so no event is
     * sent for them. Section and share-image events carry a null display style.
     */
    public static void reportPreloadStats() {
        reportAndReset(UsageEvent.EventAction.preload_article_data, magazinePreloadCount, magazinePreloadItems, "magazine");
        reportAndReset(UsageEvent.EventAction.use_preloaded_data, magazineUsedCount, magazineUsedItems, "magazine");

        reportAndReset(UsageEvent.EventAction.preload_article_data, rssPreloadCount, rssPreloadItems, "rss");
        reportAndReset(UsageEvent.EventAction.use_preloaded_data, rssUsedCount, rssUsedItems, "rss");

        reportAndReset(UsageEvent.EventAction.preload_article_data, sectionPreloadCount, sectionPreloadItems, null);
        reportAndReset(UsageEvent.EventAction.use_preloaded_data, sectionUsedCount, sectionUsedItems, null);

        reportAndReset(UsageEvent.EventAction.share_image_data, shareImageCount, shareImageItems, null);
    }

    private static void reportAndReset(UsageEvent.EventAction action, AtomicInteger count, AtomicLong items, String displayStyle) {
        // getAndSet reads and zeros in one step, so counts made while a report runs go to the next
        // report. The item total is zeroed only when the count was above zero.
        int viewCount = count.getAndSet(0);
        if (viewCount > 0) {
            UsageEvent ue = UsageEvent.create(action, UsageEvent.EventCategory.general);
            ue.set(UsageEvent.CommonEventData.display_style, displayStyle);
            ue.set(UsageEvent.CommonEventData.number_items, items.getAndSet(0));
            ue.set(UsageEvent.CommonEventData.view_count, viewCount);
            ue.submit();
        }
    }
}
