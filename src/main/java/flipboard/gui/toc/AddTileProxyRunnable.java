package flipboard.gui.toc;

import android.view.View;

final class AddTileProxyRunnable implements Runnable {
    final TileDragController outer;
    final DynamicGridLayout targetLayout;
    final View view;
    final DynamicGridLayout sourceLayout;

    AddTileProxyRunnable(TileDragController controller, DynamicGridLayout layout, View view, DynamicGridLayout layout2) {
        outer = controller;
        targetLayout = layout;
        this.view = view;
        sourceLayout = layout2;
    }

    @Override
    public void run() {
        // Add a proxy of the view at the front of the target layout.
        View proxyView = ((DraggableTile) view).createProxyView(true);
        targetLayout.addView(proxyView, 0);

        sourceLayout.clearDisappearingChildren();
    }
}
