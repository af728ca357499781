/*
 * Turns one Ad into an Observable that emits that same Ad once its network has filled it in.
 * Google native ads (app install or content), Facebook native ads and full-page DFP custom
 * template ads are supported. Each branch wraps a ReplaySubject and registers listeners that
 * attach the loaded content (ad.item, or ad.dfpAd plus asset drawables) before calling onNext and
 * onCompleted. Failures instead reach onError. The final error handler turns any error into the
 * same Ad with ad_type "no-ad", so callers always get an Ad back. The Facebook branch shares
 * NativeAdHelper.lastFacebookRequestTime to space out requests.
 */
package flipboard.util;

import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.io.IOException;

import rx.Observable;
import rx.subjects.ReplaySubject;

public final class NativeAdHelper$4 implements rx.functions.Func1 {
    @Override
    public final Object call(Object item) {
        com.facebook.ads.NativeAd facebookAd = null;
        final Ad ad = (Ad) item;
        Observable adObservable;
        final rx.subjects.SerializedSubject adSubject;
        if (ad.ad_type.equals("native_google")) {
            // The Google loader is built and started on the UI thread, and this assertion checks
            // that before anything is created.
            FlipboardUtil.assertUiThread("NativeAdHelper:handleGoogleAd");
            // The ReplaySubject keeps the result, so a subscriber that arrives after the listener
            // has fired still receives the ad.
            adSubject = new rx.subjects.SerializedSubject(ReplaySubject.create());
            adObservable = adSubject;
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(FlipboardApplication.instance, ad.placement_id);
            // createGoogleAdItem leaves the post empty, so its text and drawable are copied here.
            // The image size is the drawable's intrinsic size. ad.item is assigned before onNext,
            // so subscribers see a filled ad.
            builder.appInstallAdLoadedListener = new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd nativeAppInstallAd) {
                    FLAdManager.log.debug("onAppInstallAdLoaded");
                    FeedItem adItem = NativeAdHelper.createGoogleAdItem(nativeAppInstallAd, ad);
                    FeedItem refersTo = adItem.refersTo;
                    refersTo.title = nativeAppInstallAd.getHeadline();
                    refersTo.strippedExcerptText = nativeAppInstallAd.getBody();
                    refersTo.authorDisplayName = nativeAppInstallAd.getStore();
                    refersTo.callToActionText = nativeAppInstallAd.getCallToAction();
                    Image image = refersTo.image;
                    image.drawable = nativeAppInstallAd.getImageDrawable();
                    image.original_width = nativeAppInstallAd.getImageDrawable().getIntrinsicWidth();
                    image.original_height = nativeAppInstallAd.getImageDrawable().getIntrinsicHeight();
                    refersTo.hideCaretIcon = true;
                    ad.item = adItem;
                    adSubject.onNext(ad);
                    adSubject.onCompleted();
                }
            };
            // This mirrors the app-install listener for content ads. The fields are copied from
            // the content ad through the same accessor names.
            builder.contentAdLoadedListener = new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public final void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd nativeContentAd) {
                    FLAdManager.log.debug("onContentAdLoaded");
                    FeedItem adItem = NativeAdHelper.createGoogleAdItem(nativeContentAd, ad);
                    FeedItem refersTo = adItem.refersTo;
                    refersTo.title = nativeContentAd.getHeadline();
                    refersTo.strippedExcerptText = nativeContentAd.getBody();
                    refersTo.authorDisplayName = nativeContentAd.getAdvertiser();
                    refersTo.callToActionText = nativeContentAd.getCallToAction();
                    Image image = refersTo.image;
                    image.drawable = nativeContentAd.getImageDrawable();
                    image.original_width = nativeContentAd.getImageDrawable().getIntrinsicWidth();
                    image.original_height = nativeContentAd.getImageDrawable().getIntrinsicHeight();
                    refersTo.hideCaretIcon = true;
                    ad.item = adItem;
                    adSubject.onNext(ad);
                    adSubject.onCompleted();
                }
            };
            builder.adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    FLAdManager.log.debug("onAdFailedToLoad (%s)", Integer.valueOf(i));
                    // The numeric error code only goes into the IOException message. The final
                    // handler turns this error into a no-ad result.
                    adSubject.onError(new IOException("Google error code " + i));
                    adSubject.onCompleted();
                }
            };
            com.google.android.gms.ads.AdLoader loader = builder.build();
            FLAdManager.log.debug("Loading Google ad");
            // Starts the load with a freshly built request. The result arrives only through one of
            // the listeners registered above.
            loader.loadAd(new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build());
        } else if (ad.ad_type.equals("native_facebook")) {
            // China builds never create a Facebook object, so they always take the error branch
            // below.
            if (!FlipboardManager.isChinaBuild) {
                String placementId = ad.placement_id;
                long now = SystemClock.elapsedRealtime();
                // Throttle example: if the last request was at 5000 ms and now is 14000, the gap
                // is 9000 and no request is made; at 15001 the gap is 10001 and the request goes
                // ahead. The timestamp changes only when a request is made, so skipped attempts do
                // not extend the wait.
                if (now - NativeAdHelper.lastFacebookRequestTime <= 10000) {
                    FLAdManager.log.info("not enough time has passed to request a native facebook ad");
                } else {
                    NativeAdHelper.lastFacebookRequestTime = now;
                    facebookAd = new com.facebook.ads.NativeAd(FlipboardApplication.instance, placementId);
                }
            }
            // The subject is created in every case, so both the success and the error paths below
            // have something to emit to.
            adSubject = new rx.subjects.SerializedSubject(ReplaySubject.create());
            if (facebookAd != null) {
                final com.facebook.ads.NativeAd nativeAd = facebookAd;
                // onAdLoaded fires on load and builds the synthetic wrapper, onAdClicked reports clicks,
                // and onError turns a load error into an IOException.
                facebookAd.adListener = new com.facebook.ads.AdListener() {
                    @Override
                    public final void onAdLoaded(com.facebook.ads.Ad loadedAd) {
                        FLAdManager.log.info("native facebook ad loaded");
                        ad.item = NativeAdHelper.createFacebookAdItem(nativeAd, ad);
                        adSubject.onNext(ad);
                        adSubject.onCompleted();
                    }

                    @Override
                    public final void onAdClicked(com.facebook.ads.Ad clickedAd) {
                        // Click tracking uses the Ad's own click value and tracking URLs, not data
                        // from the Facebook object.
                        FLAdManager.logClick(ad.click_value, ad.click_tracking_urls);
                        FLAdManager.log.info("native facebook ad clicked");
                    }

                    @Override
                    public final void onError(com.facebook.ads.Ad failedAd, com.facebook.ads.AdError adError) {
                        // The message includes adError's message and code when present, and a fixed
                        // text when adError is null.
                        String err = adError != null ? Format.format("Facebook error %s (%s)", adError.getErrorMessage(), Integer.valueOf(adError.getErrorCode())) : "Facebook error, error object is null";
                        adSubject.onError(new IOException(err));
                    }
                };
                FLAdManager.log.info("requesting native facebook ad");
                facebookAd.loadAd();
            } else {
                // Throttled requests and China builds both end here. The final handler then turns
                // them into a no-ad result.
                adSubject.onError(new RuntimeException("No Facebook native ad object"));
            }
            adObservable = adSubject;
        } else if (ad.ad_type.equals("full-page-dfp")) {
            // DFP loads have the same UI-thread requirement as Google native loads.
            FlipboardUtil.assertUiThread("NativeAdHelper:handleDFPAd");
            adSubject = new rx.subjects.SerializedSubject(ReplaySubject.create());
            adObservable = adSubject;
            com.google.android.gms.ads.AdLoader.Builder dfpBuilder = new com.google.android.gms.ads.AdLoader.Builder(FlipboardApplication.instance, ad.dfp_unit_id);
            String templateId = ad.dfp_template_id;
            // The listener is registered under the Ad's dfp_template_id, so only that template's
            // loads reach it.
            dfpBuilder.customTemplateAdLoadedListeners.put(templateId, new com.google.android.gms.ads.formats.NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                @Override
                public final void onCustomTemplateAdLoaded(com.google.android.gms.ads.formats.NativeCustomTemplateAd dfpNativeCustomTemplateAd) {
                    int i;
                    // click_url is required, and a missing one throws here instead of calling
                    // onError.
                    String clickUrl = dfpNativeCustomTemplateAd.getText("click_url");
                    if (clickUrl == null) {
                        throw new IllegalArgumentException("missing click_url");
                    }
                    // Each asset takes its drawable from the template by dfp_asset_id, and a
                    // missing one throws. Every hot spot's click_url is then overwritten with the
                    // template's single click_url.
                    int size = ad.assets.size();
                    for (i = 0; i < size; i++) {
                        Ad.Asset asset = ad.assets.get(i);
                        asset.drawable = dfpNativeCustomTemplateAd.getImageDrawable(asset.dfp_asset_id);
                        if (asset.drawable == null) {
                            throw new IllegalArgumentException("missing drawable for asset " + i);
                        }
                        for (int j = 0; j < asset.hot_spots.size(); j++) {
                            asset.hot_spots.get(j).click_url = clickUrl;
                        }
                    }
                    ad.dfpAd = dfpNativeCustomTemplateAd;
                    adSubject.onNext(ad);
                    adSubject.onCompleted();
                }
            });
            dfpBuilder.customClickListeners.put(templateId, new com.google.android.gms.ads.formats.NativeCustomTemplateAd.OnCustomClickListener() {
                @Override
                public final void onCustomClick(com.google.android.gms.ads.formats.NativeCustomTemplateAd clickedAd, String assetName) {
                    FLAdManager.log.debug("onCustomClick (%s)", assetName);
                }
            });
            dfpBuilder.adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdFailedToLoad(int i) {
                    FLAdManager.log.debug("onAdFailedToLoad (%s)", Integer.valueOf(i));
                    adSubject.onError(new IOException("Google error code " + i));
                    adSubject.onCompleted();
                }
            };
            com.google.android.gms.ads.AdLoader loader = dfpBuilder.build();
            FLAdManager.log.debug("Loading DFP ad");
            loader.loadAd(new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build());
        } else {
            // An unknown ad_type gives an Observable that has already failed, which the final
            // handler also turns into no-ad.
            adObservable = Observable.error(new IllegalArgumentException("Unknown ad type: " + ad.ad_type));
        }
        // Every branch ends here: the function receives the error, marks the same Ad as "no-ad"
        // and returns it, so a failed load still yields an Ad.
        return adObservable.onErrorReturn(new rx.functions.Func1() {
            @Override
            public final Object call(Object error) {
                ad.ad_type = "no-ad";
                return ad;
            }
        });
    }
}
