/*
 * Pre-draw listener that posts a RemoveListenerRunnable to the main thread. That runnable clears
 * the group's flipped flag and unregisters this listener.
 */
package flipboard.app.flipping;

import android.view.View;
import android.view.ViewTreeObserver;
import flipboard.toolbox.DisplayUtil;

/**
 * A pre-draw listener which removes the listener after it runs once.
 */
public final class PreDrawOnceListener implements ViewTreeObserver.OnPreDrawListener {
    final FlipTarget flipper;
    final FlipGroup page;
    final View view;

    public PreDrawOnceListener(FlipTarget flipChildContainer, FlipGroup group, View view) {
        flipper = flipChildContainer;
        page = group;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        DisplayUtil.runOnMainThread(new RemoveListenerRunnable(this, this));
        // Returning true lets the current draw go ahead.
        return true;
    }
}
