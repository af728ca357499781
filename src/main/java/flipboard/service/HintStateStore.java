/*
 * Holds three hint metrics in a HintState, backed by their own preferences store, plus the flag
 * for new hints, which is kept in the main preferences. getInstance creates the store lazily and
 * loads the saved values once. recordHintAction marks a metric both in memory and on disk, and
 * reset clears both.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.model.HintState;

import java.util.Set;

/**
 * Metrics tracked for hints, stored in their own SharedPreferences.
 */
public final class HintStateStore {
    private static HintStateStore instance;

    /**
     * The first call builds the store, which reads FlipboardApplication.instance and
     * FlipboardManager.instance, so both must already exist.
     */
    public static HintStateStore getInstance() {
        if (instance == null) {
            instance = new HintStateStore();
        }

        return instance;
    }

    private final SharedPreferences prefs = FlipboardApplication.instance.getSharedPreferences("flipboard_local_usage_2", Context.MODE_PRIVATE);

    public final HintState hintState = new HintState();

    private HintStateStore() {
        hintState.shouldShowNewHints = FlipboardManager.instance.preferences.getBoolean("pref_key_should_show_new_hints", false);
        hintState.setMetric("hint_state_page_swipes", prefs.getInt("hint_state_page_swipes", 0));
        hintState.setMetric("hint_item_taps", prefs.getInt("hint_item_taps", 0));
        hintState.setMetric("hint_item_flips", prefs.getInt("hint_item_flips", 0));
    }

    public final void enableNewHints() {
        hintState.shouldShowNewHints = true;
        FlipboardManager.instance.preferences.edit().putBoolean("pref_key_should_show_new_hints", true).apply();
    }

    public final void recordHintAction(final String action) {
        // A metric is set to 1, not incremented, so it records whether the action happened rather
        // than how often.
        hintState.setMetric(action, 1);
        prefs.edit().putInt(action, 1).apply();
    }

    /**
     * Reset all metrics.
     */
    public final void reset() {
        hintState.setMetric("hint_state_page_swipes", 0);
        hintState.setMetric("hint_item_taps", 0);
        hintState.setMetric("hint_item_flips", 0);

        // Removes every key in this store, not only the three metrics.
        final Set<String> keys = prefs.getAll().keySet();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public final boolean hasNoPageSwipes() {
        return hintState.pageSwipes <= 0;
    }

    public final boolean hasNoItemTaps() {
        return hintState.itemTaps <= 0;
    }

    public final boolean hasNoItemFlips() {
        return hintState.itemFlips <= 0;
    }
}
