/*
 * Runnable that detaches a hint bubble from its parent, posted to run after the bubble's fade-out.
 */
package flipboard.gui.hints;

import android.view.ViewGroup;

/**
 * Removes the hint bubble view from its parent.
 */
final class HintRemover implements Runnable {
    final HintBubbleView view;

    HintRemover(HintBubbleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) view.getParent();
        // Skips removal when the view has no parent.
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
