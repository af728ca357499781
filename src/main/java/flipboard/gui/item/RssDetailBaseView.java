/*
 * Base for item detail views that inflate a layout chosen by the subclass into themselves and
 * stretch every child to fill their bounds. Subclasses call inflateLayout, which inflates the
 * layout from getLayoutId and then calls the onLayoutInflated hook, so views from the layout exist
 * when the hook runs.
 */
package flipboard.gui.item;

import android.content.Context;

import flipboard.app.flipping.FlipChildView;
import flipboard.gui.ContainerView;
import flipboard.model.FeedItem;

public abstract class RssDetailBaseView extends ContainerView implements ItemHolder {
    public final FeedItem item;

    protected RssDetailBaseView(Context context, FeedItem item) {
        super(context);
        this.item = item;
    }

    protected final void inflateLayout() {
        final int layoutId = getLayoutId();
        inflate(getContext(), layoutId, RssDetailBaseView.this);
        onLayoutInflated();
    }

    protected void onLayoutInflated() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int w = right - left;
        final int h = bottom - top;
        // Each child gets the full width and height at the origin, so the children are stacked
        // rather than arranged side by side.
        for (int i = getChildCount(); --i >= 0; ) {
            getChildAt(i).layout(0, 0, w, h);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public final boolean shouldAnimate() {
        // Outside a FlipChildView animation is always allowed; inside one it follows that page's
        // visible flag.
        return getParent() instanceof FlipChildView ? ((FlipChildView) getParent()).visible : true;
    }

    protected abstract int getLayoutId();
}
