/*
 * Undoes a PreDrawOnceListener by resetting its group's flipped flag and detaching the listener
 * from its view's tree observer.
 */
package flipboard.app.flipping;

import android.view.ViewTreeObserver;

final class RemoveListenerRunnable implements Runnable {
    final PreDrawOnceListener onceListener;
    final ViewTreeObserver.OnPreDrawListener listener;

    RemoveListenerRunnable(PreDrawOnceListener preDrawOnceListener, ViewTreeObserver.OnPreDrawListener listener) {
        this.onceListener = preDrawOnceListener;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The flag is cleared before the listener is removed, so state is reset even on this final
        // pass.
        onceListener.page.flipped = false;
        onceListener.view.getViewTreeObserver().removeOnPreDrawListener(listener);
    }
}
