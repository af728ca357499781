/*
 * Lets one view be dragged sideways and dismissed. A down event starts tracking only if the
 * callback allows swiping, and moves become a swipe once horizontal travel passes the touch slop,
 * after which the view follows the finger and fades. On release the view either slides off and
 * then reports dismissal, or animates back. A non-null velocity tracker marks a tracked gesture,
 * and up or cancel resets all per-gesture fields.
 */
package flipboard.gui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public final class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Read from the view lazily, since its width may not be known until it is laid out, and
     * re-read on each event while it is below 2.
     */
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    // Fixed properties
    View view;
    SwipeCallback callback;

    // Transient properties
    private float downX;
    private float downY;
    private boolean swiping;
    private int slopOffset;
    private float dragOffset;
    private VelocityTracker velocityTracker;

    public SwipeTouchListener(View view, SwipeCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // A fling must reach 16 times the system minimum to count; e.g. a system minimum of 50
        // px/s gives 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean eventConsumed = false;
        // Shifts the event's local x by the distance dragged in this gesture; dragOffset stays
        // zero until a swipe starts.
        event.offsetLocation(dragOffset, 0);
        if (viewWidth < 2) {
            viewWidth = view.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                // Without a tracker the other cases return at once, so a refused gesture is
                // ignored until the next down, and returning false leaves the down event to the
                // view's own handling.
                if (callback.canSwipe()) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) { break; }

                view.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(600)
                        .setListener(null);
                velocityTracker.recycle();
                velocityTracker = null;
                dragOffset = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) { break; }

                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss;
                boolean dismissRight;
                // Past half the width while swiping dismisses in the drag direction; e.g. width
                // 1000 and deltaX 600 exceed 500, so the view leaves to the right.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Direction follows the fling; e.g. deltaX -200 with velocity -1500 px/s
                    // against an 800 px/s minimum dismisses to the left.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                } else {
                    dismiss = false;
                    dismissRight = false;
                }
                if (dismiss) {
                    // dismiss
                    view.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(600)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Restored before the callback runs, so the callback receives
                                    // the view opaque and untranslated.
                                    view.setAlpha(1);
                                    view.setTranslationX(0);
                                    callback.onSwipeDismissed(view);
                                }
                            });
                } else if (swiping) {
                    // cancel
                    view.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(600)
                            .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragOffset = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) { break; }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts once horizontal travel passes the slop and vertical travel is
                // under half of it; e.g. with slop 16, dx 20 and dy 8 qualify but dx 20 and dy 12
                // do not.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Subtracted from the translation so the view starts moving from zero at the
                    // slop instead of jumping by it.
                    slopOffset = (deltaX > 0 ? touchSlop : -touchSlop);
                    // Stops the parent, such as a scrolling container, from taking over the
                    // gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (event.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    dragOffset = deltaX;
                    // E.g. a slop of 16 and deltaX 40 move the view 24 px.
                    view.setTranslationX(deltaX - slopOffset);
                    // Alpha falls from 1 to 0 over the first half width; e.g. width 1000 and
                    // deltaX 250 give 0.5.
                    view.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Only moves of a swiping view are consumed, so taps and vertical moves still
                    // reach the view.
                    eventConsumed = true;
                }
                break;
            }
        }
        return eventConsumed;
    }
}
