/*
 * Callback with a single no-argument onDismiss method for dismissal notices.
 */
package flipboard.gui;

public interface PopoverDismissCallback {
    void onDismiss();
}
