/*
 * Swaps visibility between two FlipChildViews and marks the renderer as needing a draw.
 */
package flipboard.app.flipping;

final class ViewSwapRunnable implements Runnable {
    final ViewSwitchRunnable viewSwitch;
    final FlipChildView currentView;
    final FlipChildView nextView;

    ViewSwapRunnable(ViewSwitchRunnable viewSwitchRunnable, FlipChildView currentView, FlipChildView nextView) {
        this.viewSwitch = viewSwitchRunnable;
        this.currentView = currentView;
        this.nextView = nextView;
    }

    @Override
    public final void run() {
        // Hiding first and then showing leaves one visible page. Showing also creates a missing
        // child through ensureChild.
        currentView.setVisible(false);
        nextView.setVisible(true);
        viewSwitch.flipper.renderer.pendingDraw = true;
    }
}
