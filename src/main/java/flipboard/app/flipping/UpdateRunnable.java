/*
 * Runs the texture pass when the owner is attached and not paused; otherwise resets pendingUpdates
 * so postDelayedUpdate posts again.
 */
package flipboard.app.flipping;

final class UpdateRunnable implements Runnable {
    final FlipTarget owner;

    UpdateRunnable(FlipTarget flipping) {
        this.owner = flipping;
    }

    @Override
    public final void run() {
        if (owner.attached && !owner.paused) {
            owner.onFlipStopped();
        } else {
            owner.pendingUpdates.set(0);
        }
    }
}
