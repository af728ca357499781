/*
 * Stand-in for Google Play services ads / DFP (com.google.android.gms.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * a loaded custom-template ad (never made here, since no ad is served).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeCustomTemplateAd {

    public abstract String getText(String assetName);

    public abstract Drawable getImageDrawable(String assetName);

    /** Called when the ad's page is landed on. */
    public abstract void onLanded();

    /** Called when an asset of the ad is clicked. */
    public abstract void reportClick(String assetName);

    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    public interface OnCustomClickListener {
        default void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
        }
    }
}
