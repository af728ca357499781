package flipboard.app.flipping;

final class ViewSwapRunnable implements Runnable {
    final ViewSwitchRunnable outer;
    final FlipChildView currentView;
    final FlipChildView nextView;

    ViewSwapRunnable(ViewSwitchRunnable viewSwitchRunnable, FlipChildView currentView, FlipChildView nextView) {
        this.outer = viewSwitchRunnable;
        this.currentView = currentView;
        this.nextView = nextView;
    }

    @Override
    public final void run() {
        currentView.setVisible(false);
        nextView.setVisible(true);
        outer.flipper.renderer.pendingDraw = true;
    }
}
