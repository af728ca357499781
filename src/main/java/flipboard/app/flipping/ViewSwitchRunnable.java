/*
 * Flips the container to a given index. A non-animated flip also queues a visibility swap on the
 * render thread.
 */
package flipboard.app.flipping;

final class ViewSwitchRunnable implements Runnable {
    final FlipTarget flipper;
    final int index;
    final boolean animate;

    ViewSwitchRunnable(FlipTarget flipChildContainer, int index, boolean animate) {
        this.flipper = flipChildContainer;
        this.index = index;
        this.animate = animate;
    }

    @Override
    public final void run() {
        FlipChildView currentView = flipper.getCurrentView();
        FlipChildView nextView = flipper.getFlippableViewAt(index);
        // If either the current view or the target view is missing, nothing happens.
        if (currentView != null && nextView != null) {
            flipper.superFlipToPage(index, animate);
            // Animated flips rely on superFlipToPage alone. Instant flips need the explicit swap.
            if (!animate) {
                flipper.renderer.runOnRenderThread(new ViewSwapRunnable(this, currentView, nextView));
            }
        }
    }
}
