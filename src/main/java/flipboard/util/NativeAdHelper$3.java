/*
 * A two-argument function that returns an Integer sort result, comparing two Ad objects against a
 * list captured at construction.
 */
package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

// Orders real ads before no-ad placeholders, otherwise by their position in the list.
public final class NativeAdHelper$3 implements rx.functions.Func2 {
    final List ads;

    public NativeAdHelper$3(List list) {
        this.ads = list;
    }

    @Override
    public final Object call(Object x, Object y) {
        Ad adX = (Ad) x;
        Ad adY = (Ad) y;
        if (adX.isNoAd()) {
            if (!adY.isNoAd()) {
                return Integer.valueOf(1);
            }
            // indexOf returns -1 for an ad that is not in the list, so such an ad sorts before
            // every listed ad of the same kind. For example, indexes 2 and 5 give -3, which puts
            // the first ad earlier.
            return Integer.valueOf(ads.indexOf(adX) - ads.indexOf(adY));
        } else if (adY.isNoAd()) {
            return Integer.valueOf(-1);
        } else {
            return Integer.valueOf(ads.indexOf(adX) - ads.indexOf(adY));
        }
    }
}
