package flipboard.gui.toc;

import android.view.View;

final class StartDraggingRunnable implements Runnable {
    final TileDragController outer;
    final View view;

    StartDraggingRunnable(TileDragController controller, View view) {
        outer = controller;
        this.view = view;
    }

    @Override
    public void run() {
        outer.proxyView.setVisibility(View.VISIBLE);
        view.setVisibility(View.INVISIBLE);
        outer.setTileStates(DynamicGridLayout.State.dragging, DynamicGridLayout.State.editing);

        if (outer.proxyView instanceof DraggableTile) {
            ((DraggableTile) outer.proxyView).setState(DynamicGridLayout.State.dragging, true);
        }
        outer.dragState = DynamicGridLayout.State.dragging;
    }
}
