/*
 * A ViewPager that never fails on touch interception: if the superclass throws
 * IllegalArgumentException, the event is treated as not intercepted. It also stops an invisible
 * FlipChildView from claiming a horizontal scroll, so the pager can take the drag.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.app.flipping.FlipChildView;

public class FLViewPager extends ViewPager {

    public FLViewPager(Context context) {
        super(context);
    }

    public FLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ignored, the event is not intercepted
        }
        // Reached only when the superclass threw, so the event stays with the child views.
        return false;
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // a flip view that is not visible never scrolls itself
        if (v instanceof FlipChildView) {
            if (!((FlipChildView) v).visible) {
                return false;
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
