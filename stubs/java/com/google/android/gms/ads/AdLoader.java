/*
 * Stand-in for Google Play services ads / DFP (com.google.android.gms.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * loads native ads for an ad unit. Every load ends in ERROR_CODE_NO_FILL, told to the ad listener
 * on the main thread; the format listeners are never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {

    private final AdListener adListener;

    AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        public AdListener adListener;
        public NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdLoadedListener;
        public NativeContentAd.OnContentAdLoadedListener contentAdLoadedListener;
        /** By custom template id. */
        public final Map<String, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener> customTemplateAdLoadedListeners = new HashMap<>();
        /** By custom template id. */
        public final Map<String, NativeCustomTemplateAd.OnCustomClickListener> customClickListeners = new HashMap<>();

        public Builder(Context context, String adUnitId) {
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
