/*
 * Base group for custom layouts that place children by hand using margin layout params. The
 * parameter overrides make sure every child carries MarginLayoutParams, which the static helpers
 * cast to without checking. Subclasses measure children with measureChildView or
 * measureChildWithMargins, which skip null and gone children. They then place children with the
 * layout helpers, which read measured sizes, apply margins and return the space used; null or gone
 * views count as zero.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public abstract class FLViewGroup extends ViewGroup {
    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params type fails this check, so the group converts it through
        // generateLayoutParams(LayoutParams), which keeps the helpers' casts valid.
        return p instanceof ViewGroup.MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // The default is MATCH_PARENT (-1) in both directions.
        return new MarginLayoutParams(-1, -1);
    }

    @Override
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Null or gone children are skipped and keep their previous measured size.
        if (child != null && child.getVisibility() != View.GONE) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    public final void measureChildView(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // No space is marked as used, so the child gets the full parent spec minus its own margins
        // and the group's padding.
        measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
    }

    /**
     * Returns the measured width plus both horizontal margins, or 0 for null or gone views; width
     * 100 with margins 8 and 4 gives 112. Only valid after measurement.
     */
    public static int getWidthWithMargins(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return marginLayoutParams.rightMargin + (marginLayoutParams.leftMargin + view.getMeasuredWidth());
    }

    /**
     * Vertical counterpart: measured height plus the top and bottom margins, or 0 for null or gone
     * views.
     */
    public static int getHeightWithMargins(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return marginLayoutParams.bottomMargin + (marginLayoutParams.topMargin + view.getMeasuredHeight());
    }

    /**
     * Sums each view's height with margins; null and gone views add nothing, and an empty call
     * gives 0.
     */
    public static int getTotalHeightWithMargins(View... views) {
        int i = 0;
        for (View view : views) {
            i += getHeightWithMargins(view);
        }
        return i;
    }

    /**
     * Centres the measured view in the box, then shifts it by the left and top margins only. A box
     * from 0 to 200 wide with width 100 and left margin 10 gives x = 10 + 0 + 50 = 60. The right
     * and bottom margins play no part.
     */
    public static void layoutCentered(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getVisibility() != View.GONE) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            int x = marginLayoutParams.leftMargin + left + (((right - left) - measuredWidth) / 2);
            int y = marginLayoutParams.topMargin + top + (((bottom - top) - measuredHeight) / 2);
            view.layout(x, y, measuredWidth + x, measuredHeight + y);
        }
    }

    /**
     * Places the view at left plus its left margin and positions it vertically by gravity. Returns
     * the horizontal space used, which is the width plus both horizontal margins.
     */
    public static int layoutWithVerticalGravity(View view, int left, int top, int bottom, int gravity) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        int y;
        // Only the vertical gravity bits count; anything besides TOP or BOTTOM, including
        // CENTER_VERTICAL or none, centres the view.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = marginLayoutParams.topMargin + top;
                break;
            case Gravity.BOTTOM:
                y = (bottom - marginLayoutParams.bottomMargin) - measuredHeight;
                break;
            default:
                // Centring splits the space left after both margins. Height 100 between top and
                // bottom, margins 10 and 0 and view height 40 give (100 - 10 - 40 - 0) / 2 = 25,
                // then y = top + 10 + 25.
                y = ((((bottom - top) - marginLayoutParams.topMargin) - measuredHeight) - marginLayoutParams.bottomMargin) / 2;
                y += top + marginLayoutParams.topMargin;
                break;
        }
        int x = marginLayoutParams.leftMargin + left;
        view.layout(x, y, x + measuredWidth, y + measuredHeight);
        return marginLayoutParams.rightMargin + (marginLayoutParams.leftMargin + measuredWidth);
    }

    /**
     * Places the view with its top edge at top plus its top margin and its horizontal position
     * from gravity. Returns the height plus both vertical margins, the amount to add to top for
     * the next view.
     */
    public static int layoutBelowTop(View view, int top, int left, int right, int horizontalGravity) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        int horizontalPosition = resolveHorizontalPosition(marginLayoutParams, measuredWidth, left, right, horizontalGravity);
        top += marginLayoutParams.topMargin;
        view.layout(horizontalPosition, top, horizontalPosition + measuredWidth, top + measuredHeight);
        return marginLayoutParams.bottomMargin + (measuredHeight + marginLayoutParams.topMargin);
    }

    /**
     * Mirror of layoutBelowTop: the bottom edge sits at bottom minus the bottom margin, and the
     * same vertical space is returned.
     */
    public static int layoutAboveBottom(View view, int bottom, int left, int right, int horizontalGravity) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        int horizontalPosition = resolveHorizontalPosition(marginLayoutParams, measuredWidth, left, right, horizontalGravity);
        bottom += -marginLayoutParams.bottomMargin;
        view.layout(horizontalPosition, bottom - measuredHeight, horizontalPosition + measuredWidth, bottom);
        return marginLayoutParams.bottomMargin + (measuredHeight + marginLayoutParams.topMargin);
    }

    /**
     * Returns the view's left edge from the horizontal gravity bits; anything other than LEFT or
     * RIGHT, including CENTER_HORIZONTAL or none, centres it between the margins.
     */
    private static int resolveHorizontalPosition(ViewGroup.MarginLayoutParams marginLayoutParams, int width, int left, int right, int gravity) {
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return left + marginLayoutParams.leftMargin;
            case Gravity.RIGHT:
                return (right - marginLayoutParams.rightMargin) - width;
            default:
                // Left 0, right 300, margins 10 and 20 and width 100 give (300 - 10 - 100 - 20) /
                // 2 + 0 + 10 = 95.
                return ((((right - left) - marginLayoutParams.leftMargin) - width) - marginLayoutParams.rightMargin) / 2 + left + marginLayoutParams.leftMargin;
        }
    }
}
