package flipboard.service;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import flipboard.model.Ad;
import flipboard.util.NativeAdHelper;

/**
 * Turns the outcome of a Facebook native ad load into an ad of our own, with the feed item that
 * shows it, or into an error.
 */
public abstract class FacebookNativeAdListener implements AdListener {

    public abstract void adError(Exception e);

    public abstract void adLoaded(Ad ad);

    @Override
    public void onError(com.facebook.ads.Ad facebookAd, AdError error) {
        adError(new Exception(error.getErrorCode() + ": " + error.getErrorMessage()));
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad facebookAd) {
        Ad ad = new Ad();
        ad.ad_type = Ad.TYPE_FACEBOOK_NATIVE_AD;
        ad.item = NativeAdHelper.createFacebookAdItem((NativeAd) facebookAd, ad);
        adLoaded(ad);
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad facebookAd) {
    }
}
