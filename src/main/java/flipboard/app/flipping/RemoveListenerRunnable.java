package flipboard.app.flipping;

import android.view.ViewTreeObserver;

final class RemoveListenerRunnable implements Runnable {
    final PreDrawOnceListener outer;
    final ViewTreeObserver.OnPreDrawListener listener;

    RemoveListenerRunnable(PreDrawOnceListener preDrawOnceListener, ViewTreeObserver.OnPreDrawListener listener) {
        this.outer = preDrawOnceListener;
        this.listener = listener;
    }

    @Override
    public final void run() {
        outer.page.flipped = false;
        outer.view.getViewTreeObserver().removeOnPreDrawListener(listener);
    }
}
