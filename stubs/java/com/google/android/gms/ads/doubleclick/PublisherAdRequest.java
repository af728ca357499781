/*
 * Stand-in for Google Play services ads / DFP (com.google.android.gms.ads; ads are a host service that cannot be reached here, so no ad is ever served):
 * a DFP ad request.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    PublisherAdRequest() {
    }

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
