/*
 * Models an ad bound from JSON, with nested types for buttons, video playback metrics, image
 * assets and clickable hot spots. The ad_type string drives the classification methods: native,
 * third-party network, full page and no ad. isValid demands a placement id only for the Facebook
 * and Google native types. getBestAssetToDisplay combines the cover-scale computation with
 * Asset.isSafeToCrop to pick an image for a viewport. The transient page and time fields are set
 * at runtime and are not serialized; time drives the ten-minute expiry check.
 */
package flipboard.model;

import android.text.TextUtils;

import flipboard.json.JsonBean;
import flipboard.service.FLAdManager;

import java.util.List;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class Ad extends JsonBean {

    public static final String TYPE_NATIVE_AD = "native";
    public static final String TYPE_FACEBOOK_NATIVE_AD = "native_facebook";
    public static final String TYPE_GOOGLE_NATIVE_AD = "native_google";
    public static final String TYPE_NO_AD = "no-ad";
    public static final String TYPE_FULL_PAGE = "full-page";
    public static final String TYPE_FULL_PAGE_DFP = "full-page-dfp";

    public int ad_id;
    public String ad_type;
    public int min_items_before_shown;
    /**
     * Defaults to -1 when the JSON omits it, whereas min_items_before_shown defaults to 0.
     */
    public int min_pages_before_shown = -1;
    public String impression_value;
    public String no_ad_impression_value;
    public List<String> impression_tracking_urls;
    public String click_value;
    public List<String> click_tracking_urls;
    public FeedItem item;
    public String placement_id;
    public Ad.ButtonInfo button_info;
    public AdNativeImpressionValues metric_values;
    public List<Ad.Asset> assets;
    public Ad.VideoInfo video_info;

    // DFP Fields
    public String dfp_unit_id;
    public String dfp_template_id;
    /**
     * Transient, so the loaded template ad lives only in memory and is not written to JSON.
     */
    public transient com.google.android.gms.ads.formats.NativeCustomTemplateAd dfpAd;

    /**
     * time set for this ad; once set, the ad counts as expired ten minutes later.
     */
    private transient long time;
    /**
     * Transient page index, set through setPage.
     */
    private transient int page;

    public boolean isValid() {
        // A type is always required. A placement id is needed only for the two network native
        // types, so, for example, a "full-page" ad without one is still valid.
        return ad_type != null && (placement_id != null || !requiresPlacementId());
    }

    private boolean requiresPlacementId() {
        return TYPE_FACEBOOK_NATIVE_AD.equals(ad_type) || TYPE_GOOGLE_NATIVE_AD.equals(ad_type);
    }


    public String getImpressionValue() {
        // For no-ad responses, including a null type, a non-empty no_ad_impression_value takes
        // precedence; otherwise impression_value is returned, possibly null.
        if (isNoAd() && !TextUtils.isEmpty(no_ad_impression_value)) {
            return no_ad_impression_value;
        }
        return impression_value;
    }

    /**
     * Checks if this ad is one of the native ad types
     */
    public boolean isNative() {
        return ad_type != null && (
                ad_type.equals(TYPE_NATIVE_AD) ||
                ad_type.equals(TYPE_FACEBOOK_NATIVE_AD) ||
                ad_type.equals(TYPE_GOOGLE_NATIVE_AD));
    }

    /**
     * Checks if this ad is served by a third party network
     */
    public boolean isThirdPartyNetworkAd() {
        // Full-page DFP ads count as third-party alongside the Facebook and Google native types.
        return ad_type != null && (
                ad_type.equals(TYPE_GOOGLE_NATIVE_AD) ||
                        ad_type.equals(TYPE_FACEBOOK_NATIVE_AD) || isDfpAd());
    }
    private boolean isDfpAd() {
        // Called only after the null check on ad_type in isThirdPartyNetworkAd.
        return ad_type.equals(TYPE_FULL_PAGE_DFP);
    }

    public boolean isNoAd() {
        // A missing type is treated the same as an explicit no-ad.
        return ad_type == null || ad_type.equals(TYPE_NO_AD);
    }

    public boolean isFullPage() {
        return ad_type != null && (ad_type.equals(TYPE_FULL_PAGE) || ad_type.equals(TYPE_FULL_PAGE_DFP));
    }

    public Ad.ButtonInfo getButtonInfo() {
        return button_info;
    }

    /**
     * Returns the best asset to fill an area of the given width and height. Prefers
     * assets whose hot-spots will remain within the safety zone when we crop the image to fit;
     * otherwise, if scaleUp is set, falls back to the asset that needs the least scaling.
     *
     * @return the asset that most closely fits what the caller is looking for
     */
    public Ad.Asset getBestAssetToDisplay(int width, int height, boolean scaleUp) {
        // choose the best fitting image based on the heuristics below
        Ad.Asset bestAsset = null;
        // Holds the smallest scale factor seen so far among assets that pass isSafeToCrop; a
        // smaller value means less zoom.
        float bestBadness = Float.MAX_VALUE;

        Ad.Asset unsafeNonNissingBestAsset = null; // used as a last resort.
        float unsafeNonNissingBestAssetAmountToScale = Float.MAX_VALUE;

        // With no assets or a non-positive width or height, neither candidate is set and the
        // method falls through to return null.
        if (assets != null && width > 0 && height > 0) {

            for (Ad.Asset asset : assets) {
                // Assets with neither a URL nor a drawable are skipped.
                if (!asset.hasImage()) {
                    continue;
                }

                // determine amount that we would have to zoom this image in order to fill
                // the space.
                float scaleFactor;
                // Example: a 600x400 asset in a 300x300 viewport has an aspect of 1.5, above the
                // screen's 1.0. The scale is then 300/400 = 0.75, giving a 450x300 image that
                // fills the height and overflows the width by 150.
                float aspectRatio = ((float) asset.width / (float) asset.height);
                float screenRatio = ((float) width / (float) height);
                // A relatively wider image is matched on height, otherwise on width, so the scaled
                // image always covers the viewport and overflows on at most one axis.
                if (aspectRatio > screenRatio) {
                    scaleFactor = (float) height / asset.height;
                } else {
                    scaleFactor = (float) width / asset.width;
                }

                // if this asset is safe to crop and needs less scaling, use it.
                if (scaleFactor < bestBadness && asset.isSafeToCrop(width, height, scaleFactor)) {
                    bestAsset = asset;
                    bestBadness = scaleFactor;
                }

                // save this as a fall back option in case we don't find a safe asset to display.
                if (scaleFactor < unsafeNonNissingBestAssetAmountToScale) {
                    unsafeNonNissingBestAsset = asset;
                    unsafeNonNissingBestAssetAmountToScale = scaleFactor;
                }
            }
        }

        // An asset that passes the crop check wins. The failing fallback is returned only when
        // scaleUp is set; otherwise the miss is logged and null is returned.
        if (bestAsset != null) {
            // we found a safe image to display- accept it.
            return bestAsset;
        } else if (unsafeNonNissingBestAsset != null && scaleUp) {
            // we only have non-safe images. Accept the closest one if scaleUp is requested.
            FLAdManager.log.info("using un-safely-cropped asset, because we couldn't find a safe one to " +
                    "display: %s %s %s", width, height, this);
            return unsafeNonNissingBestAsset;
        } else {
            FLAdManager.log.info("couldn't find asset to display: %s %s %s", width, height, this);
            return null;
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public boolean isExpired(long now) {
        // Expires only once a time has been set (above zero) and at least 600000 ms have passed;
        // for example, time 1,000,000 counts as expired at now 1,600,000.
        return (time > 0 && now - time >= 600000L); // ten minutes
    }

    public static class Button extends JsonBean {
       public String text;
       /**
        * Defaults to black; Color.parseColor throws IllegalArgumentException if this string cannot
        * be parsed.
        */
       public String color = "#000000";
       public String icon_url;
       public String click_value;
       public String click_url;
       public boolean video_supported;

       public int getColor() {
           return Color.parseColor(color);
       }
    }

    public static class MetricValues extends JsonBean implements Parcelable {
        public String playback_percent_0;
        public String playback_percent_25;
        public String playback_percent_50;
        public String playback_percent_75;
        public String playback_percent_100;
        public String playback_duration;

        /**
         * Accepts both step indexes 1–4 and percentages 25–100, with 0 meaning the start in either
         * form; any other value throws.
         */
        public String getImpressionForPosition(int playbackPositionPercent) {
            switch (playbackPositionPercent) {
                case 0: return playback_percent_0;
                case 1:
                case 25: return playback_percent_25;
                case 2:
                case 50: return playback_percent_50;
                case 3:
                case 75: return playback_percent_75;
                case 4:
                case 100: return playback_percent_100;
                default: throw new RuntimeException("Unsupported playback_percent");
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The Parcel constructor must read the fields in exactly this order.
            out.writeString(playback_percent_0);
            out.writeString(playback_percent_25);
            out.writeString(playback_percent_50);
            out.writeString(playback_percent_75);
            out.writeString(playback_percent_100);
            out.writeString(playback_duration);
        }

        public static final Parcelable.Creator<Ad.MetricValues> CREATOR = new AdMetricValuesClosure();

        MetricValues(Parcel in) {
            // The read order mirrors writeToParcel field for field; changing one without the other
            // shifts every value.
            playback_percent_0 = in.readString();
            playback_percent_25 = in.readString();
            playback_percent_50 = in.readString();
            playback_percent_75 = in.readString();
            playback_percent_100 = in.readString();
            playback_duration = in.readString();
        }

        public MetricValues() {
        }
    }

    public static class VideoInfo extends JsonBean {
        public String url;
        public Ad.MetricValues metric_values;
        public List<String> clickTrackingUrls;
        public String clickValue;
    }

    public static class Asset extends JsonBean {
        public String url;
        public int height;
        public int width;
        public transient Drawable drawable;
        public int safe_zone; // in pixels
        public List<Ad.HotSpot> hot_spots;
        public String dfp_asset_id;

        /**
         * Returns the scale at which the image covers maxWidth by maxHeight, the same computation
         * getBestAssetToDisplay performs inline.
         */
        public float getScaleFactor(int maxWidth, int maxHeight) {
            final float scaleFactor;
            float ratio = ((float) width / (float) height);
            float screenRatio = ((float) maxWidth / (float) maxHeight);
            if (ratio > screenRatio) {
                scaleFactor = (float) maxHeight / height;
            } else {
                scaleFactor = (float) maxWidth / width;
            }
            return scaleFactor;
        }

        public boolean hasImage() {
            return !TextUtils.isEmpty(url) || drawable != null;
        }

        final boolean isSafeToCrop(int viewportWidth, int viewportHeight, float scaleFactor) {
            // The scaled overflow on each axis may be at most twice the scaled safe zone, that is,
            // the margin on both sides of a centered crop combined.
            float safeZone = safe_zone * scaleFactor * 2;
            return (width * scaleFactor - viewportWidth) <= safeZone && (height * scaleFactor - viewportHeight) <= safeZone;
        }

        public RectF getHotspotScreenRectF(Ad.HotSpot hotSpot, float scaleFactor, int screenWidth, int screenHeight) {
            // Maps a hot spot from image pixels to screen coordinates, assuming the scaled image
            // is centered. Example: with image width 600, scale 0.75 and screen width 300,
            // hot-spot x 300 maps to (300 - 300) * 0.75 + 150 = 150.
            float left = ((hotSpot.x - width / 2.0f) * scaleFactor + (screenWidth / 2.0f));
            float top = ((hotSpot.y - height / 2.0f) * scaleFactor + (screenHeight / 2.f));
            return new RectF(left, top, left + hotSpot.width * scaleFactor, top + hotSpot.height * scaleFactor);
        }
    }

    public static class ButtonInfo extends JsonBean {
        public List<Ad.Button> buttons;
        public boolean disable_gradient;
    }

    public static class HotSpot extends JsonBean {
        public String id;
        public int width;
        public int height;
        public int x;
        public int y;
        public String click_url;
        public String click_value;
        public List<String> click_tracking_urls;
        public String click_url_browser_safe;
        public boolean video_supported;
    }
}
