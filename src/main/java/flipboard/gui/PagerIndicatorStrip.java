/*
 * Draws a horizontally centred row of circles, the one at the selected index brighter than the
 * rest. setIndicatorCount and setSelectedIndex do work only when the value changes. Only a count
 * change requests a new layout, since only the count changes the measured width.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import flipboard.toolbox.DisplayUtil;

/**
 * A row of dots, one per page, with the dot of the selected page drawn solid.
 */
public class PagerIndicatorStrip extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotRadius;
    private final int dotSpacing;
    private int indicatorCount;
    private int selectedIndex;

    public PagerIndicatorStrip(Context context) {
        this(context, null);
    }

    public PagerIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = DisplayUtil.dpToPx(3, context);
        dotSpacing = DisplayUtil.dpToPx(8, context);
    }

    public void setIndicatorCount(int count) {
        if (count != indicatorCount) {
            indicatorCount = count;
            // The width depends on the count, so the view must be measured again, not just
            // redrawn.
            requestLayout();
            invalidate();
        }
    }

    public void setSelectedIndex(int index) {
        if (index != selectedIndex) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width is count dots of diameter 2r plus count-1 gaps; e.g. 4 dots with r=6 px
        // and gap=16 px give 48+48=96 px. With a count of 0, the max keeps the gap term at 0
        // rather than negative.
        int width = indicatorCount * 2 * dotRadius + Math.max(0, indicatorCount - 1) * dotSpacing;
        // The height leaves one gap above and one below the dots.
        int height = 2 * dotRadius + 2 * dotSpacing;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = indicatorCount * 2 * dotRadius + Math.max(0, indicatorCount - 1) * dotSpacing;
        // Starts at the first dot's centre: half the leftover width in from the left edge, plus
        // one radius, so the row sits centred.
        float x = (getWidth() - width) / 2f + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < indicatorCount; i++) {
            // An index outside 0..count-1 leaves every dot dimmed.
            paint.setColor(i == selectedIndex ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += 2 * dotRadius + dotSpacing;
        }
    }
}
