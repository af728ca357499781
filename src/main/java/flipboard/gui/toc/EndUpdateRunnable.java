/*
 * Refreshes the container's busy spinner on the main thread when its section reports END_UPDATE.
 */
package flipboard.gui.toc;

final class EndUpdateRunnable implements Runnable {
    final TileContainer tile;

    EndUpdateRunnable(TileContainer tileContainer) {
        tile = tileContainer;
    }

    @Override
    public final void run() {
        tile.updateBusyVisibility();
    }
}
