/*
 * Media view that is always square. It measures normally and then sets its width to the measured
 * height, so the height alone decides the size.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

public class FLSquareImageView extends FLMediaView {
    public FLSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        setMeasuredDimension(measuredHeight, measuredHeight);
    }
}
