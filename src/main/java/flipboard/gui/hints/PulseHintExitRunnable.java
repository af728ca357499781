/*
 * Runnable that starts a PulseHintView's exit animation if the view still has a parent, and
 * otherwise does nothing.
 */
package flipboard.gui.hints;

import android.view.ViewGroup;

public final class PulseHintExitRunnable implements Runnable {
    final PulseHintView view;

    public PulseHintExitRunnable(PulseHintView pulseHintView) {
        view = pulseHintView;
    }

    public final void run() {
        if ((ViewGroup) view.getParent() != null) {
            view.exiting = true;
            view.animateOut();
        }
    }
}
