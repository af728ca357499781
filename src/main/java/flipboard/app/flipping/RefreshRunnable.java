/*
 * Runnable that calls the container's refresh.
 */
package flipboard.app.flipping;

final class RefreshRunnable implements Runnable {
    final FlipTarget container;

    RefreshRunnable(FlipTarget container) {
        this.container = container;
    }

    @Override
    public final void run() {
        container.refresh();
    }
}
