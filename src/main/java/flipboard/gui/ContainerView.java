package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Base class for views which contain other views. Measures child views
 * to fill the entire area of the container, minus its padding.
 */
public abstract class ContainerView extends FrameLayout {

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                parentWidth - this.getPaddingLeft() - this.getPaddingRight(),
                MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight - this.getPaddingTop() - this.getPaddingBottom(),
                MeasureSpec.EXACTLY);
        for (int i = this.getChildCount(); --i >= 0;) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Returns the page offset of the nearest ContainerView ancestor, 0 if there is none,
     * or Integer.MIN_VALUE while the window is not visible.
     */
    public int getPageOffset() {
        View view = this;
        if (view.getWindowVisibility() != View.VISIBLE) {
            return Integer.MIN_VALUE;
        }
        while (true) {
            ViewParent parent = view.getParent();

            if (parent instanceof ContainerView) {
                return ((ContainerView) parent).getPageOffset();
            } else if (!(parent instanceof View)) {
                return 0;
            }

            view = (View) parent;
        }
    }
}
