/*
 * Runs refreshTile on the main thread after the section reports a NEW_TOC_ITEM message.
 */
package flipboard.gui.toc;

final class NewTocItemRunnable implements Runnable {
    final TileContainer tile;

    NewTocItemRunnable(TileContainer tileContainer) {
        tile = tileContainer;
    }

    @Override
    public final void run() {
        tile.refreshTile();
    }
}
