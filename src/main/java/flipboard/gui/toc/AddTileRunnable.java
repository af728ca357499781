package flipboard.gui.toc;

import android.view.View;

final class AddTileRunnable implements Runnable {
    final TileDragController outer;
    final DynamicGridLayout targetLayout;
    final View view;
    final DynamicGridLayout sourceLayout;

    AddTileRunnable(TileDragController controller, DynamicGridLayout layout, View view, DynamicGridLayout layout2) {
        outer = controller;
        targetLayout = layout;
        this.view = view;
        sourceLayout = layout2;
    }

    @Override
    public void run() {
        targetLayout.addView(view);
        sourceLayout.clearDisappearingChildren();
    }
}
