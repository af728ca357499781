/*
 * Starts a drag for a long-pressed tile and is called once for each TocDrawerHost ancestor. It
 * fills the host's TileDragController with the tile, a click-free proxy copy and its measured
 * size, then begins the drag. It then places the proxy hidden over the tile and schedules the
 * follow-up steps.
 */
package flipboard.gui.toc;

import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.util.Callback;

final class TileLongClickCallback implements Callback {
    final TileLongClickListener listener;
    final View view;

    TileLongClickCallback(TileLongClickListener tileLongClickListener, View view) {
        listener = tileLongClickListener;
        this.view = view;
    }

    @Override
    public final void accept(Object obj) {
        TocDrawerHost flipView = (TocDrawerHost) obj;
        // No drag starts while any flip animation is running, and hosts without a drag controller
        // ignore the press.
        if (flipView.getRunningFlips() == 0) {
            View tile = view;
            if (flipView.dragController != null) {
                // Select the drag target.
                TileDragController tileDragController = flipView.dragController;
                tileDragController.draggedView = tile;
                tileDragController.proxyView = ((DraggableTile) tile).createProxyView(false);
                tileDragController.dragWidth = tile.getMeasuredWidth();
                tileDragController.dragHeight = tile.getMeasuredHeight();

                tileDragController.beginDrag(true);

                // Place the proxy view over the tile, shifted by the controller's offset.
                int left = tile.getLeft();
                int top = tile.getTop();
                tileDragController.proxyView.layout(left + tileDragController.parentOffsetX, top + tileDragController.parentOffsetY,
                        tile.getRight() + tileDragController.parentOffsetX, tile.getBottom() + tileDragController.parentOffsetY);
                // Keep the proxy view hidden for now.
                tileDragController.proxyView.setVisibility(View.INVISIBLE);
                tileDragController.container.addView(tileDragController.proxyView);
                // The move step runs after 20 ms and dragging starts after 100 ms, both on the
                // main thread in that order.
                FlipboardManager.instance.postDelayedToMain(20L, new MoveDraggedViewRunnable(tileDragController));
                FlipboardManager.instance.postDelayedToMain(100L, new StartDraggingRunnable(tileDragController, tile));
            }
        }
    }
}
