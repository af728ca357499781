package flipboard.service;

/**
 * Asks again for the activity of the items whose fetch failed; the answer goes to the same
 * callback, which counts the failures.
 */
final class FlipboardManagerClosure5x1 implements Runnable {
    final FlipboardManagerClosure5 parent;
    final ResponseCallback callback;

    FlipboardManagerClosure5x1(FlipboardManagerClosure5 parent, ResponseCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public final void run() {
        parent.manager.fetchActivityForIds(parent.pendingItems, callback);
    }
}
