/*
 * Fired by the commentary field's click and focus listeners in FlipItemSheet.
 */
package flipboard.gui;

public interface ClickCallback {

    void onTriggered();
}
