/*
 * When run, puts a proxy of the tile in front of the target layout's other children, then ends any
 * removal animations still showing in the source layout. view must be a DraggableTile, since run
 * casts it to make the proxy.
 */
package flipboard.gui.toc;

import android.view.View;

final class AddTileProxyRunnable implements Runnable {
    final TileDragController controller;
    final DynamicGridLayout targetLayout;
    final View view;
    final DynamicGridLayout sourceLayout;

    AddTileProxyRunnable(TileDragController controller, DynamicGridLayout targetLayout, View view, DynamicGridLayout sourceLayout) {
        this.controller = controller;
        this.targetLayout = targetLayout;
        this.view = view;
        this.sourceLayout = sourceLayout;
    }

    @Override
    public void run() {
        // Add a proxy of the view at the front of the target layout.
        View proxyView = ((DraggableTile) view).createProxyView(true);
        targetLayout.addView(proxyView, 0);

        // This drops children the source layout is still animating out, so the old tile does not
        // linger on screen.
        sourceLayout.clearDisappearingChildren();
    }
}
