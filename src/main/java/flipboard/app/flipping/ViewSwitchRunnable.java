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
        FlipChildView nextView = flipper.getFlipChildView(index);
        if (currentView != null && nextView != null) {
            FlipTarget.access$4200(flipper, index, animate);
            if (!animate) {
                flipper.pages.enqueue(new ViewSwapRunnable(this, currentView, nextView));
            }
        }
    }
}
