/*
 * Stand-in for Google Play services ads / DFP (com.google.android.gms.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * a loaded native ad (never made here, since no ad is served).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** The drawable of the ad's main image. */
    public abstract Drawable getImageDrawable();

    public abstract void performClick(String assetName);

    public abstract void recordImpression();
}
