package flipboard.gui.firstrun;

public interface SelectionListener {
    /**
     * Called when the set of selected topics has changed.
     */
    void onSelectionChanged();
}
