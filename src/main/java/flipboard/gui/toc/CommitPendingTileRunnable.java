/*
 * Promotes a container's pending tile to its visible tile without a flip animation, on the main
 * thread. It acts only if the pending tile is still the one it was created for, because a later
 * installNextTile call may have replaced it in the meantime.
 */
package flipboard.gui.toc;

import android.view.View;

final class CommitPendingTileRunnable implements Runnable {
    final TileView expectedTile;
    final TileContainer tile;

    CommitPendingTileRunnable(TileContainer tileContainer, TileView tileView) {
        tile = tileContainer;
        expectedTile = tileView;
    }

    @Override
    public final void run() {
        boolean isExpected;
        if (tile.nextTile == expectedTile) {
            isExpected = true;
        } else {
            isExpected = false;
        }
        if (isExpected) {
            // The old current tile is removed only after the new one is visible, so the tile never
            // shows an empty frame.
            tile.nextTile.setVisibility(View.VISIBLE);
            if (tile.currentTile != null) {
                tile.removeView(tile.currentTile);
            }
            tile.currentTile = tile.nextTile;
            tile.nextTile = null;
            tile.updateBusyVisibility();
        }
    }
}
