/*
 * Gives a view a pressed look by shrinking it to 95 percent over 100 ms on touch down and scaling
 * it back on release or cancel. If the finger lifts while the shrink is still running, the release
 * is held and the view grows back when the shrink ends, so a quick tap still shows the full press.
 */
package flipboard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;

public final class TouchScaleHelper {
    final private long animDuration;
    private final View view;
    /**
     * True while the shrink animation runs; cleared when it ends.
     */
    boolean pressed = false;
    /**
     * Set by a release that arrives during the shrink and consumed when the shrink ends.
     */
    boolean releasePending = false;
    final private float pressedScale;

    public TouchScaleHelper(View view) {
        this.view = view;
        pressedScale = .95f;
        animDuration = 100;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // The end callback clears pressed and then runs any deferred restore.
                view.animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pressed = false;
                        if (releasePending) {
                            releasePending = false;
                            animateToNormal();
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release during the shrink is deferred instead of cutting the animation short.
                if (pressed) {
                    releasePending = true;
                } else {
                    animateToNormal();
                }
                break;
        }
    }

    void animateToNormal() {
        view.animate().scaleX(1f).scaleY(1f).setDuration(animDuration);
    }
}
