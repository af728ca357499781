/*
 * Builds synthetic feed entries for native ads: an outer "native-ad" item whose refersTo field
 * holds an inner "post" item with the ad's text and image. Sharing, liking, replying and the caret
 * are turned off on the inner post. The Facebook builder fills the post from the loaded ad object.
 * The Google builder leaves the text and image empty, and NativeAdHelper$4 fills them in after it
 * is called. lastFacebookRequestTime is read and written by NativeAdHelper$4 to space out Facebook
 * requests.
 */
package flipboard.util;

import android.os.SystemClock;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

public final class NativeAdHelper {
    // Facebook native ads are requested at most once every 10 seconds.
    static long lastFacebookRequestTime;

    /**
     * Both ids end in the same nativeAd.getId() value, which ties the wrapper to its inner post. The
     * returned wrapper also keeps the Facebook object so the ad can be used later.
     */
    public static FeedItem createFacebookAdItem(com.facebook.ads.NativeAd nativeAd, Ad ad) {
        FeedItem adMagazine = new FeedItem();
        adMagazine.id = "synthetic-facebook-ad-post" + nativeAd.getId();
        adMagazine.type = "post";
        Image img = new Image();
        // adInfo is null when isAdLoaded() is false or when there is no cover image. In that case the post gets fixed
        // placeholder text and a 796x416 placeholder image, and the elapsedRealtime suffix makes
        // each image URL different.
        com.facebook.ads.NativeAd.Image adInfo = nativeAd.isAdLoaded() ? nativeAd.getAdCoverImage() : null;
        if (adInfo == null) {
            adMagazine.title = "Test Facebook ad, they didn't return anything";
            adMagazine.strippedExcerptText = "Facebook often returns little text";
            img.mediumURL = "http://lorempixel.com/720/400?param" + SystemClock.elapsedRealtime();
            img.original_width = 796;
            img.original_height = 416;
        } else {
            adMagazine.title = nativeAd.isAdLoaded() ? nativeAd.getAdTitle() : null;
            adMagazine.strippedExcerptText = nativeAd.isAdLoaded() ? nativeAd.getAdBody() : null;
            adMagazine.authorDisplayName = nativeAd.isAdLoaded() ? nativeAd.getAdSocialContext() : null;
            // The call-to-action is copied only when this config flag is on. Otherwise it keeps
            // the FeedItem default.
            if (FlipboardManager.instance.getConfigSetting().UseCallToActionOnFacebookNativeAds) {
                adMagazine.callToActionText = nativeAd.isAdLoaded() ? nativeAd.getAdCallToAction() : null;
            }
            img.mediumURL = adInfo.getUrl();
            img.original_width = adInfo.getWidth();
            img.original_height = adInfo.getHeight();
        }
        adMagazine.canShareLink = false;
        adMagazine.canShare = false;
        adMagazine.canLike = false;
        adMagazine.canReply = false;
        adMagazine.hideCaretIcon = true;
        adMagazine.image = img;
        adMagazine.flintAd = ad;
        // flintAd is set on both the wrapper and the inner post, so either one leads back to the
        // source Ad.
        FeedItem synthetic_ad = new FeedItem();
        synthetic_ad.type = "native-ad";
        synthetic_ad.refersTo = adMagazine;
        synthetic_ad.id = "ad-" + nativeAd.getId();
        synthetic_ad.facebookNativeAd = nativeAd;
        synthetic_ad.flintAd = ad;
        return synthetic_ad;
    }

    /**
     * The ids come from currentTimeMillis, so two items built in the same millisecond get the same
     * ids. Title, excerpt, author, call-to-action and the image drawable and size are left unset
     * here, so the caller must fill them through refersTo.
     */
    static FeedItem createGoogleAdItem(com.google.android.gms.ads.formats.NativeAd nativeAd, Ad ad) {
        FeedItem adMagazine = new FeedItem();
        adMagazine.id = "synthetic-google-ad-post-" + System.currentTimeMillis();
        adMagazine.type = "post";
        Image img = new Image();
        adMagazine.canShareLink = false;
        adMagazine.canShare = false;
        adMagazine.canLike = false;
        adMagazine.canReply = false;
        adMagazine.hideCaretIcon = true;
        adMagazine.image = img;
        adMagazine.flintAd = ad;
        FeedItem synthetic_ad = new FeedItem();
        synthetic_ad.type = "native-ad";
        synthetic_ad.refersTo = adMagazine;
        synthetic_ad.id = "ad-google-" + System.currentTimeMillis();
        synthetic_ad.flintAd = ad;
        synthetic_ad.googleNativeAd = nativeAd;
        return synthetic_ad;
    }
}
