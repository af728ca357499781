/*
 * Rx function that tests whether a result map contains its key and returns the answer as a
 * Boolean. The stored value is not read, so a key mapped to false still yields true.
 */
package flipboard.activities;

import java.util.Map;

import rx.functions.Func1;

final class FlipboardActivityClosure15 implements Func1 {
    final FlipboardActivity activity;
    final String key;

    FlipboardActivityClosure15(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final Object call(Object results) {
        return Boolean.valueOf(((Map) results).containsKey(key));
    }
}
