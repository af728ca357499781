/*
 * Task that publishes a one-entry map, with its key mapped to true, on the shared static
 * permissionResultsSubject, so every subscriber sees that key reported as true.
 */
package flipboard.activities;

import android.support.v4.util.ArrayMap;

final class FlipboardActivityClosure16 implements Runnable {

    final FlipboardActivity activity;
    final String key;

    FlipboardActivityClosure16(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void run() {
        // A new map is built on each run, so maps already emitted are left unchanged.
        ArrayMap<String, Boolean> results = new ArrayMap<>();
        results.put(key, Boolean.valueOf(true));
        FlipboardActivity.permissionResultsSubject.onNext(results);
    }
}
