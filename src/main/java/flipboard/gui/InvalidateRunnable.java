/*
 * Posted by MovieDrawable to redraw itself, which advances the animation by one frame.
 */
package flipboard.gui;

final class InvalidateRunnable implements Runnable {
    final MovieDrawable owner;

    InvalidateRunnable(MovieDrawable movieDrawable) {
        this.owner = movieDrawable;
    }

    @Override
    public final void run() {
        owner.invalidateSelf();
    }
}
