/*
 * Declares a single no-argument callback, onAction, with no result.
 */
package flipboard.activities;

public interface ActionCallback {
    void onAction();
}
