/*
 * Starts a tile drag on the UI thread: shows the controller's proxy, hides the real tile, switches
 * the tile states, and only then marks the controller as dragging.
 */
package flipboard.gui.toc;

import android.view.View;

final class StartDraggingRunnable implements Runnable {
    final TileDragController controller;
    final View view;

    StartDraggingRunnable(TileDragController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void run() {
        controller.proxyView.setVisibility(View.VISIBLE);
        view.setVisibility(View.INVISIBLE);
        controller.setTileStates(DynamicGridLayout.State.dragging, DynamicGridLayout.State.editing);

        if (controller.proxyView instanceof DraggableTile) {
            ((DraggableTile) controller.proxyView).setState(DynamicGridLayout.State.dragging, true);
        }
        // This is set last, so touch routing keyed on the dragging state begins only once the
        // proxy is visible and in its dragging state.
        controller.dragState = DynamicGridLayout.State.dragging;
    }
}
