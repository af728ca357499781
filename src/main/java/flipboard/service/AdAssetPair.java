/*
 * Pairs an ad with one of its assets; the ad is fixed, the asset can be reassigned.
 */
package flipboard.service;

import flipboard.model.Ad;

public final class AdAssetPair {
    public final Ad ad;
    public Ad.Asset asset;

    public AdAssetPair(Ad ad, Ad.Asset asset) {
        this.ad = ad;
        this.asset = asset;
    }
}
