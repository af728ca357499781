/*
 * Runnable that shows a page and then marks the renderer as needing a draw.
 */
package flipboard.app.flipping;

final class PageShowRunnable implements Runnable {
    final FlipTarget flipper;
    final boolean animate;
    final FlipChildView currentView;
    final int pageIndex;
    final FlipChildView nextView;

    PageShowRunnable(FlipTarget flipChildContainer, boolean animate, FlipChildView currentView, int pageIndex, FlipChildView nextView) {
        this.flipper = flipChildContainer;
        this.animate = animate;
        this.currentView = currentView;
        this.pageIndex = pageIndex;
        this.nextView = nextView;
    }

    @Override
    public final void run() {
        // When animating, only the current view's sub-page index changes. Otherwise the current
        // view is hidden and the next one is shown and focused. setVisible(true) creates the child
        // through its generator if it is missing.
        if (animate) {
            currentView.page.setCurrentPage(pageIndex);
        } else {
            currentView.setVisible(false);
            nextView.setVisible(true);
            nextView.requestFocus();
        }
        // Set in both branches so the renderer redraws after either kind of change.
        flipper.renderer.pendingDraw = true;
    }
}
