/*
 * When run, appends the tile view itself to the end of the target layout. It then ends the source
 * layout's pending removal animations, so the tile is not still shown fading out there.
 */
package flipboard.gui.toc;

import android.view.View;

final class AddTileRunnable implements Runnable {
    final TileDragController controller;
    final DynamicGridLayout targetLayout;
    final View view;
    final DynamicGridLayout sourceLayout;

    AddTileRunnable(TileDragController controller, DynamicGridLayout targetLayout, View view, DynamicGridLayout sourceLayout) {
        this.controller = controller;
        this.targetLayout = targetLayout;
        this.view = view;
        this.sourceLayout = sourceLayout;
    }

    @Override
    public void run() {
        targetLayout.addView(view);
        sourceLayout.clearDisappearingChildren();
    }
}
