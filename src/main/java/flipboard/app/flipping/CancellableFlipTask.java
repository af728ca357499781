/*
 * Base for flip runnables that can be cancelled. The flag is volatile, so a cancel from one thread
 * is seen by the thread running the task.
 */
package flipboard.app.flipping;

public abstract class CancellableFlipTask implements Runnable {
    volatile boolean cancelled;
    final FlipTarget flipper;

    public CancellableFlipTask(FlipTarget container) {
        this.flipper = container;
    }

    public void cancel() {
        cancelled = true;
    }
}
