/*
 * Rx mapping function that takes a map of results and returns the Boolean stored under its key; a
 * key that is absent yields null.
 */
package flipboard.activities;

import java.util.Map;

import rx.functions.Func1;

final class FlipboardActivityClosure14 implements Func1 {
    final FlipboardActivity activity;
    final String key;

    FlipboardActivityClosure14(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final Object call(Object results) {
        return (Boolean) ((Map) results).get(key);
    }
}
