/*
 * On IN_PROGRESS, updates the busy spinner and refreshes the current tile's content. currentTile
 * must be non-null when this runs.
 */
package flipboard.gui.toc;

final class UpdateInProgressRunnable implements Runnable {
    final TileContainer tile;

    UpdateInProgressRunnable(TileContainer tileContainer) {
        tile = tileContainer;
    }

    @Override
    public final void run() {
        tile.updateBusyVisibility();
        tile.currentTile.updateContent();
    }
}
