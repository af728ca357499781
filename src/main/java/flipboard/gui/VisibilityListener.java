package flipboard.gui;

public interface VisibilityListener {

    void onShownChanged(boolean z);

    void onEnabledChanged(boolean z);
}
