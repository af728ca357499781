/*
 * Last step of a tile swap: shows the new tile and removes the old one, either after the flip
 * animation or straight away when no flip runs.
 */
package flipboard.gui.toc;

import android.view.View;

final class SwapTileEndRunnable implements Runnable {
    final SwapTileWithFlipRunnable swap;

    SwapTileEndRunnable(SwapTileWithFlipRunnable swapTileWithFlipRunnable) {
        swap = swapTileWithFlipRunnable;
    }

    @Override
    public final void run() {
        swap.newTile.setVisibility(View.VISIBLE);
        if (swap.oldTile != null) {
            swap.tile.removeView(swap.oldTile);
        }
    }
}
