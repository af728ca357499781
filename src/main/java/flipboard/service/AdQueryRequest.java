/*
 * Asks Flint for an ad to place in a feed. configure captures the feed, page, impression and
 * connection context and enqueues the request, and buildUrl encodes that context together with
 * override strings from preferences into a /query URL. onObjectResponse prepares the first
 * returned ad before handing it to the callback. Third-party network ads are delivered from an Rx
 * subscriber; other ads have their feed item linked back to the ad. Every callback use is guarded,
 * so with no callback the response is ignored.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.rx.ListToObservable;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.NativeAdHelper$1;
import flipboard.util.NativeAdHelper$3;
import flipboard.util.NativeAdHelper$4;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

/**
 * Generate a Flap URL and issue an invocation against it that will load an Ad from FLAPI.
 */
final class AdQueryRequest extends FlapObjectRequest {
    final Flap flap;
    /**
     * Only sent when greater than zero, as the flag passed with it in buildUrl shows.
     */
    private int pagesSinceLastAd;
    private long impressionTimestamp;
    private int pageIndex;
    private int connectionSubtype;

    /**
     * Notified with the first ad of a successful response, or with a failure message.
     */
    FlapCallback<Ad> callback;
    private String partnerId;
    private String feedId;
    private String impressionValue;
    private String subscriptionStatus;
    private String connectionType;
    private String impressionEvent;
    /**
     * Passed as the flag in front of the refresh=true pair, so false and true differ only in that
     * flag.
     */
    private boolean refresh;

    AdQueryRequest(Flap flap, User user) {
        super(flap, user, true);
        this.flap = flap;
    }

    public final AdQueryRequest configure(
            String feedId,
            String partnerId,
            boolean refresh,
            int pageIndex,
            String impressionValue,
            String impressionEvent,
            long impressionTimestamp,
            int pagesSinceLastAd,
            String subscriptionStatus,
            FlapCallback<Ad> callback,
            String connectionType,
            int connectionSubtype)
    {
        this.feedId = feedId;
        this.partnerId = partnerId;
        this.refresh = refresh;
        this.pageIndex = pageIndex;
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.pagesSinceLastAd = pagesSinceLastAd;
        this.subscriptionStatus = subscriptionStatus;
        this.callback = callback;
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
        // Every field is assigned before enqueue because buildUrl and onObjectResponse read them
        // when the request runs.
        enqueue();
        FLAdManager.log.info("query: refresh=%s, event=%s", refresh, impressionEvent);
        return this;
    }

    @Override
    protected final void onObjectResponse(FlintObject object) {
        if (this.callback != null) {
            if (object.success) {
                if (object.ads != null && !object.ads.isEmpty()) {
                    // Only the first ad is prepared here, although the whole list is given to the
                    // third-party chain below.
                    Ad ad = object.ads.get(0);
                    if (ad.isValid()) {
                        if (ad.isNative()) {
                            // A native ad whose min_items_before_shown is 0 takes
                            // min_pages_before_shown instead, e.g. 0 and 3 gives 3; a nonzero
                            // value is kept.
                            if (ad.min_items_before_shown == 0) {
                                ad.min_items_before_shown = ad.min_pages_before_shown;
                            }
                            if (ad.item != null) {
                                FeedItem item = ad.item;
                                // When the excerpt is blank the subtitle is moved into it and the
                                // subtitle is cleared, so the text sits in one field only.
                                if (CommonUtils.isBlank(item.excerptText)) {
                                    item.excerptText = item.subtitle;
                                    item.subtitle = null;
                                }
                            }
                        }
                        FeedItem item;
                        // For third-party ads the callback is not called directly: onNext casts
                        // each object the chain emits to Ad and reports that, so delivery happens
                        // later on the chain's schedulers.
                        if (ad.isThirdPartyNetworkAd()) {
                            final List<Ad> ads = object.ads;
                            Observable.just(ads).flatMap(new ListToObservable()).observeOn(AndroidSchedulers.mainThread())
                                    .flatMap(new NativeAdHelper$4())
                                    .observeOn(Schedulers.computation())
                                    .toSortedList(new NativeAdHelper$3(ads)).map(new NativeAdHelper$1())
                                    .subscribe(new SimpleSubscriber() {
                                        @Override
                                        public final void onNext(Object o) {
                                            Ad ad = (Ad) o;
                                            AdQueryRequest.this.callback.notifySuccess(ad);
                                        }
                                    });
                        } else {
                            item = ad.item;
                            if (item != null) {
                                item.flintAd = ad;
                                // For a group, each child item also gets the ad reference, not
                                // just the group item.
                                if (item.isGroup()) {
                                    for (FeedItem child : item.items) {
                                        child.flintAd = ad;
                                    }
                                } else if (!item.isPromotedVideo()) {
                                    item.hideCaretIcon = true;
                                    FeedItem nativeAdItem = new FeedItem();
                                    nativeAdItem.type = "native-ad";
                                    nativeAdItem.refersTo = item;
                                    nativeAdItem.id = item.id;
                                    nativeAdItem.flintAd = ad;
                                    ad.item = nativeAdItem;
                                }
                            }

                            // Reached for every valid non-third-party ad, including one with no
                            // item.
                            this.callback.notifySuccess(ad);
                        }
                    } else {
                        this.callback.notifyFailure("Invalid ad in result object: " + object);
                    }
                } else {
                    // Covers both a missing ads list and an empty one.
                    this.callback.notifyFailure("No ad key in result object: " + object);
                }
            } else {
                this.callback.notifyFailure(object.errormessage);
            }
        }
    }

    @Override
    protected final void onError(String message) {
        if (this.callback != null) {
            this.callback.notifyFailure(message);
        }
    }

    @Override
    protected final String buildUrl() {
        // The three impression pairs share one flag, e.g. event set but value null still passes
        // true for all three, including the timestamp.
        boolean hasImpression = impressionValue != null || impressionEvent != null;
        // Both override strings are read from preferences on each buildUrl call and are null when
        // unset.
        String adOverrideString = FlipboardManager.instance.preferences.getString("ad_override", null);
        String driveByString = FlipboardManager.instance.preferences.getString("order_override", null);

        return flap.createFlintUrl("/query",
                user,
                "feed_id", feedId,
                "partner_id", partnerId,
                "page_index", pageIndex,
                "ad_override", adOverrideString,
                "order_override", driveByString,
                hasImpression, "impression_value", impressionValue,
                hasImpression, "impression_event", impressionEvent,
                hasImpression, "impression_timestamp", impressionTimestamp,
                pagesSinceLastAd > 0, "pages_since_last_ad", pagesSinceLastAd,
                "subscription_status", subscriptionStatus,
                "connection_type", connectionType,
                "connection_subtype", connectionSubtype,
                FLAdManager.isFrequencyCapDisabled(), "disable_frequency_capping", true,
                refresh, "refresh", true);
    }
}
