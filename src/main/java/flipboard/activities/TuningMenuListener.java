package flipboard.activities;

/**
 * Called when the feed tuning option of an item is chosen.
 */
public interface TuningMenuListener {
    void onSelected();
}
