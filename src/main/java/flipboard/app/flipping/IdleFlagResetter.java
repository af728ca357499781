package flipboard.app.flipping;

final class IdleFlagResetter implements Runnable {
    final FlipTarget container;

    IdleFlagResetter(FlipTarget container) {
        this.container = container;
    }

    @Override
    public final void run() {
        if (container.flipChildViews.isEmpty() || container.flipChildViews.get(container.currentViewIndex).drawn) {
            container.pages.pendingDraw = false;
        }
    }
}
