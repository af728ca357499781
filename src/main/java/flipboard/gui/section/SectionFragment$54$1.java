/*
 * Runs on the main thread with an ad delivered by the ad manager and routes it into the section. A
 * native ad goes to the fragment either as an ordinary native ad or, when its item is a promoted
 * video, to preparePromotedVideoAd. Any other ad is treated as a full page ad and inserted as a
 * page through the fragment's adManager.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;

final class SectionFragment$54$1 implements Runnable {
    final Ad ad;
    final SectionFragment$54 parent;

    SectionFragment$54$1(SectionFragment$54 parent, Ad ad) {
        this.parent = parent;
        this.ad = ad;
    }

    @Override
    public final void run() {
        if (this.ad.isNative()) {
            // When the replace-native-ads-with-video preference is on and the native ad has an
            // item that is not already a promoted video, that item is swapped for a new promoted
            // video FeedItem filled from fixed values. The video branch below is then taken.
            if (!(this.ad.item == null || this.ad.item.isPromotedVideo() || !FlipboardManager.instance.preferences.getBoolean("pref_key_replace_native_ads_with_video", false))) {
                this.ad.item = new FeedItem();
                this.ad.item.type = "promotedVideo";
                this.ad.item.title = "Coco Mademoiselle: She's not there";
                this.ad.item.description = "The portrait of a woman with a unique and carefree style.";
                this.ad.item.backgroundColor = "0";
                this.ad.item.textColor = "ffffffff";
                this.ad.item.sourceURL = "http://www.google.com";
                this.ad.item.clickValue = "fake-value";
                this.ad.item.clickTrackingUrls = new ArrayList();
                this.ad.item.impressionValue = "another-fake-value";
                this.ad.item.impressionTrackingUrls = new ArrayList();
                this.ad.item.posterImage = new Image();
                this.ad.item.posterImage.mediumURL = "http://i.imgur.com/Miey1KI.png";
                this.ad.item.posterImage.videoURL = "https://uploads.example/COCO_Preview2_SM.mp4";
                this.ad.item.videoInfo = new Ad.VideoInfo();
                this.ad.item.videoInfo.url = "https://cdn.example/flare/q84ucVjGMojjIoEutAnYXoAeMXc=.mp4";
                this.ad.item.videoInfo.metric_values = new Ad.MetricValues();
                this.ad.item.videoInfo.clickValue = "fake-video-value";
                this.ad.item.videoInfo.clickTrackingUrls = new ArrayList();
            }
            // A native ad whose item the current user has muted is dropped without notifying the
            // fragment.
            if (!FlipboardManager.instance.currentUser.isItemMuted(this.ad.item, null)) {
                // A null item is still handed to onNativeAdReceived; only a promoted video item
                // goes through video preparation.
                if (this.ad.item == null || !this.ad.item.isPromotedVideo()) {
                    this.parent.fragment.onNativeAdReceived(this.ad);
                    return;
                } else {
                    this.parent.fragment.preparePromotedVideoAd(this.ad);
                    return;
                }
            }
            return;
        }
        // min_pages_before_shown is logged as the page offset of the full page ad before it is
        // inserted.
        FLAdManager.log.info("full page ad received with offset %s", Integer.valueOf(this.ad.min_pages_before_shown));
        this.parent.fragment.insertAdPage(this.parent.fragment.adManager);
    }
}
