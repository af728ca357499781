/*
 * run starts a linear 30-second slide of the image view toward whichever edge it is not at, with
 * this object as the listener. When that slide ends without a cancel, it posts itself again, so
 * the pan goes back and forth until cancelled.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.LinearInterpolator;

/**
 * Pans a PanningImageView's image from one edge to the other and back, over and over, until the
 * animation is cancelled.
 */
public final class PanningImageViewClosure extends AnimatorListenerAdapter implements Runnable {
    static final long PAN_DURATION = 30000;

    final PanningImageView view;
    private boolean cancelled;

    public PanningImageViewClosure(PanningImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Distance is how far the wider image can slide; at zero or less there is nothing to pan,
        // and isPanning is left as it was.
        float distance = view.imageView.getWidth() - view.getWidth();
        if (distance <= 0) {
            return;
        }
        view.isPanning = true;
        // Cleared so that a run after an earlier cancel loops again.
        cancelled = false;
        // An image resting at 0 slides left by the distance; once it is shifted left, it slides
        // back to 0.
        float target = view.imageView.getTranslationX() < 0 ? 0 : -distance;
        view.imageView.animate().translationX(target).setDuration(PAN_DURATION).setInterpolator(new LinearInterpolator()).setListener(this);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
        view.isPanning = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel too, so this flag is what stops the
        // loop.
        if (!cancelled) {
            view.post(this);
        }
    }
}
