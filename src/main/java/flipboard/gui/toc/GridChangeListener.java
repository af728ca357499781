package flipboard.gui.toc;

/**
 * Denotes a change in the grid
 */
public interface GridChangeListener {

    /**
     * Called when the order of the tiles in the grid has changed.
     */
    public void onGridChanged();
}
