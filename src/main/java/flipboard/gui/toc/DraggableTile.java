package flipboard.gui.toc;

import android.view.View;

public interface DraggableTile {

    /**
     * Returns true if this tile can be moved to another position.
     */
    boolean isDraggable();

    /**
     * Creates a copy of this tile that can be shown in its place, e.g. while dragging.
     */
    View createProxyView(boolean hasFilledProxyView);

    /**
     * Updates the drag state of this tile.
     */
    void setState(DynamicGridLayout.State state, boolean animate);
}
