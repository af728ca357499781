/*
 * Lays out children in one row from left to right and keeps only the leading children that fit
 * whole: the first child whose width, with margins and padding, would overflow ends the row, and
 * it and every later child are neither sized into the result nor laid out. onMeasure records the
 * kept count and row width in the two fields, and onLayout reads them, so layout relies on a
 * measure pass having run first. In right-to-left mode the same row is shifted to end at the right
 * padding edge.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

/**
 * ListView的宽度不会再像FlowLayout一样，当宽度超过的时候直接截断显示了
 */
public class AtomicFitListView extends ViewGroup {

    /**
     * Number of leading children that fit, written by onMeasure and used as the loop bound in
     * onLayout.
     */
    protected int mChildCount = 0;
    /**
     * Summed width of the kept children including their horizontal margins, without padding;
     * onLayout needs it to right-align the row.
     */
    protected int mWidthUsed = 0;

    public AtomicFitListView(Context context) {
        super(context);
    }

    public AtomicFitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        mChildCount = getChildCount();

        int heightUsed = 0;
        int widthUsed = 0;
        for (int i = 0; i < mChildCount; i++) {
            final View child = getChildAt(i);
            // Passing the running widthUsed means each child is measured against only the space
            // left after the children before it.
            measureChildWithMargins(child, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int lastWidthUsed = widthUsed;
            widthUsed += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // 子View总宽度大于ViewGroup宽度时，舍弃该子View
            if (getPaddingLeft() + widthUsed + getPaddingRight() > width) {
                mChildCount = i;
                // Rollback
                widthUsed = lastWidthUsed;
                break;
            }
            // Only reached for kept children, so a dropped child never raises the row height.
            heightUsed = Math.max(heightUsed,
                    child.getMeasuredHeight() + lp.topMargin +  lp.bottomMargin);
        }
        mWidthUsed = widthUsed;
        // The measured width is the used content plus padding, which can be narrower than the
        // width offered.
        setMeasuredDimension(getPaddingLeft() + widthUsed + getPaddingRight(),
                getPaddingTop() + heightUsed + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startLeft = getPaddingLeft();
        int startTop = getPaddingTop();

        // Children are anchored to the right edge in this mode
        if (FlipboardUtil.isRtlLayout()) {
            Log.main.debug("width:%d, paddingRight:%d, mWidthUsed:%d", getWidth(), getPaddingRight(), mWidthUsed);
            // Example: a view 300 wide with paddingRight 10 and mWidthUsed 200 starts at 90, so
            // the row ends at 290.
            startLeft = getWidth() - getPaddingRight() - mWidthUsed;
        }

        for (int i = 0; i < mChildCount; i++) {
            final View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The bottom edge uses the child's own measured height, so a child ends at its top
            // offset plus its measured height.
            child.layout(lp.leftMargin + startLeft,
                    lp.topMargin + startTop,
                    lp.leftMargin + startLeft + child.getMeasuredWidth(),
                    lp.topMargin + startTop + child.getMeasuredHeight());
            startLeft += lp.leftMargin + lp.rightMargin + child.getMeasuredWidth();
        }
    }

}
