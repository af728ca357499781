/*
 * LinearLayout that caps its height at a maxSize read from a styled dimension. Before the normal
 * measure runs, it turns any height spec into an AT_MOST limit no larger than that value.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.app.Styleables;

public class FLLinearLayout extends LinearLayout {
    private int maxSize;

    /**
     * This constructor never reads attributes, so maxSize stays 0 and no cap applies.
     */
    public FLLinearLayout(Context context) {
        super(context);
    }

    public FLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FLLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.FLLinearLayout);
        maxSize = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero, the default when the attribute is absent, leaves the height spec untouched.
        if (maxSize > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int measuredHeight = 0;
            switch (mode) {
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(maxSize, MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                measuredHeight = Math.min(maxSize, MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.UNSPECIFIED:
                measuredHeight = maxSize;
                break;
            }
            // Even an EXACTLY spec becomes an upper bound: EXACTLY 500 with maxSize 300 gives
            // AT_MOST 300, and UNSPECIFIED gives AT_MOST maxSize.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
