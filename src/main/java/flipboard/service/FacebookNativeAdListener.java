package flipboard.service;

import flipboard.model.Ad;
import flipboard.toolbox.Format;
import flipboard.util.NativeAdHelper;

import java.io.IOException;

/**
 * Listens to a Facebook native ad: a loaded one is handed on as an app ad holding its item, a
 * failed load as an exception.
 */
public abstract class FacebookNativeAdListener implements com.facebook.ads.AdListener {

    public abstract void adLoaded(Ad ad);

    public abstract void adError(Exception e);

    @Override
    public void onAdLoaded(com.facebook.ads.Ad loadedAd) {
        Ad ad = new Ad();
        ad.item = NativeAdHelper.createFacebookAdItem((com.facebook.ads.NativeAd) loadedAd, ad);
        adLoaded(ad);
    }

    @Override
    public void onError(com.facebook.ads.Ad failedAd, com.facebook.ads.AdError adError) {
        adError(new IOException(adError != null ? Format.format("Facebook error %s (%s)", adError.getErrorMessage(), Integer.valueOf(adError.getErrorCode())) : "Facebook error, error object is null"));
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad clickedAd) {
        FLAdManager.log.info("native facebook ad clicked");
    }
}
