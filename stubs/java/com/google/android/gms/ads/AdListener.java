/*
 * Stand-in for Google Play services ads / DFP (com.google.android.gms.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * told how an ad load ended.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
