/*
 * Frame layout that sizes itself to a width-to-height ratio, optionally capped by a maximum width
 * and height. The constructors that read attributes load the ratio and caps through the styling
 * helper. onMeasure applies the caps, derives the missing or excess dimension from the ratio, and
 * measures children with the result as exact sizes. setAspectRatio asks for a new layout only when
 * the ratio changes.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.Styleables;

import io.sweers.barber.Barber;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    /**
     * Width divided by height; the default of 1 gives a square.
     */
    public float aspectRatio = 1.0f;
    /**
     * -1 means no cap; any value of 0 or more is applied.
     */
    int maxHeight = -1;
    int maxWidth = -1;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Barber.style(this, attrs, Styleables.FixedAspectRatioFrameLayout, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Barber.style(this, attrs, Styleables.FixedAspectRatioFrameLayout, defStyleAttr, defStyleRes);
    }


    /**
     * This constructor skips styling, so the ratio stays 1 and there are no caps.
     */
    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A cap replaces the width when the spec gives no size (UNSPECIFIED) or a larger one; the
        // height check below works the same way.
        if (maxWidth >= 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width > maxWidth)) {
            width = maxWidth;
        }
        if (maxHeight >= 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height > maxHeight)) {
            height = maxHeight;
        }
        // With no usable width, the width comes from the height: ratio 1.5 and height 200 give
        // 300. If both are zero, neither changes.
        if (width <= 0) {
            if (height > 0) {
                width = (int) (aspectRatio * ((float) height));
            }
        } else if (height <= 0) {
            height = (int) (((float) width) / aspectRatio);
        } else if (aspectRatio > ((float) width) / ((float) height)) {
            height = (int) (((float) width) / aspectRatio);
        } else if (aspectRatio < ((float) width) / ((float) height)) {
            width = (int) (((float) height) * aspectRatio);
        }
        // Both sizes are passed as EXACTLY, so the parent's mode is replaced and the children are
        // measured against the fitted box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float newAspectRatio) {
        // An equal ratio skips requestLayout, so setting the same value again causes no extra
        // layout pass.
        if (aspectRatio != newAspectRatio) {
            this.aspectRatio = newAspectRatio;
            requestLayout();
        }
    }
}
