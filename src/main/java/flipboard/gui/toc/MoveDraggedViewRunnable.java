package flipboard.gui.toc;

final class MoveDraggedViewRunnable implements Runnable {
    final TileDragController controller;

    MoveDraggedViewRunnable(TileDragController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Move the dragged view to the last touch position, one pixel off.
        controller.moveDraggedView(controller.touchX - controller.offsetX - 1, controller.touchY - controller.offsetY - 1);
    }
}
