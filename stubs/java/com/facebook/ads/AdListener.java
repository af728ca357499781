/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * told how an ad load ended, and of clicks.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
