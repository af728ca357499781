/*
 * Forwards every horizontal scroll change to one optional OnIndexChangedListener, reusing that
 * interface to carry positions.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each new horizontal scroll position to a listener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private OnIndexChangedListener scrollListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnIndexChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The value passed on is the new left scroll offset in pixels, not an item index;
            // scrolling 300px right reports 300. Without a listener, nothing is reported.
            scrollListener.onIndexChanged(l);
        }
    }
}
