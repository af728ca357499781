/*
 * Single-method callback invoked when a dismissal happens.
 */
package flipboard.gui;

public interface SimpleCallback {

    void onDismiss();
}
