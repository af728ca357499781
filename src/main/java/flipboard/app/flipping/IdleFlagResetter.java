/*
 * Clears the renderer's pendingDraw flag once the current page has actually drawn.
 */
package flipboard.app.flipping;

final class IdleFlagResetter implements Runnable {
    final FlipTarget container;

    IdleFlagResetter(FlipTarget container) {
        this.container = container;
    }

    @Override
    public final void run() {
        // An empty list skips the index lookup. FlipChildView.draw sets drawn only while the view
        // is visible.
        if (container.flippableViews.isEmpty() || container.flippableViews.get(container.currentIndex).drawn) {
            container.renderer.pendingDraw = false;
        }
    }
}
