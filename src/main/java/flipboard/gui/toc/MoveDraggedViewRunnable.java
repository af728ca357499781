package flipboard.gui.toc;

final class MoveDraggedViewRunnable implements Runnable {
    final TileDragController outer;

    MoveDraggedViewRunnable(TileDragController controller) {
        outer = controller;
    }

    @Override
    public void run() {
        // Move the dragged view to the last touch position, one pixel off.
        outer.moveDraggedView(outer.touchX - outer.offsetX - 1, outer.touchY - outer.offsetY - 1);
    }
}
