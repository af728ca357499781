/*
 * Records the start of a touch gesture: its time, its raw screen position and whether several
 * pointers are down. It also publishes itself as the manager's orientationData. The first gesture
 * created fills the shared tap and swipe distance limits and the display density.
 */
package flipboard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flipboard.service.FlipboardManager;

public final class TouchGesture {
    public final boolean allowHorizontal;
    public final boolean allowVertical;
    public final long eventTime;
    final Context context;

    public int pointerId;
    public float rawX;
    public float rawY;
    public boolean multiTouch;
    public boolean longPressed;
    public boolean moved;
    public float velocityX;
    public float velocityY;

    public static int maxTapDistance;
    public static int maxSwipeDistance;
    public static float displayDensity;

    public TouchGesture(MotionEvent motionEvent, boolean allowHorizontal, boolean allowVertical) {
        this.allowHorizontal = allowHorizontal;
        this.allowVertical = allowVertical;
        eventTime = motionEvent.getEventTime();
        context = FlipboardManager.instance.context;
        rawX = motionEvent.getRawX();
        rawY = motionEvent.getRawY();
        FlipboardManager.instance.orientationData = this;
        multiTouch = motionEvent.getPointerCount() > 1;

        // Zero marks the statics as unset, so they are computed once per process; for example, a
        // touch slop of 16 px gives an 80 px swipe limit and a 48 px tap limit.
        if (maxSwipeDistance == 0) {
            maxSwipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 5;
            maxTapDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
            displayDensity = context.getResources().getDisplayMetrics().density;
        }
    }
}
