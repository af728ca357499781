/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * an ad that can be loaded.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
