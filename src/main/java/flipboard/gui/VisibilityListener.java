/*
 * Reports shown-state and enabled-state changes through separate callbacks.
 */
package flipboard.gui;

public interface VisibilityListener {

    void onShownChanged(boolean shown);

    void onEnabledChanged(boolean isEnabled);
}
