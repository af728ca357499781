/*
 * Delayed task posted by processPendingFlip that retries flipping the container's pending tile
 * into view.
 */
package flipboard.gui.toc;

final class FlipPendingTileRunnable implements Runnable {
    final TileContainer tile;

    FlipPendingTileRunnable(TileContainer tileContainer) {
        tile = tileContainer;
    }

    @Override
    public final void run() {
        tile.flipPendingTile();
    }
}
