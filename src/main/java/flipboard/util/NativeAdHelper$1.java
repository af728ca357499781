/*
 * Maps a list of ads to its first element; an empty list throws IndexOutOfBoundsException.
 */
package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

public final class NativeAdHelper$1 implements rx.functions.Func1 {
    @Override
    public final Object call(Object ads) {
        return (Ad) ((List) ads).get(0);
    }
}
