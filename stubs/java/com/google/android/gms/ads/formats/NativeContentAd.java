/*
 * Stand-in for Google Play services ads / DFP (com.google.android.gms.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * a loaded native ad of this format (never made here, since no ad is served).
 */
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {

    public abstract String getAdvertiser();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
