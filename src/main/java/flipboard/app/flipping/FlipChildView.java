package flipboard.app.flipping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A container view to wrap individual child views for FlipboardContainer
 */
public class FlipChildView extends ViewGroup implements Flippable {

    public boolean invalidated = true;
    /**
     * true if this view needs to be redrawn into the texture cache
     */
    public boolean needsRedraw = true;
    public boolean visible = true;
    public boolean dirty;
    /**
     * set once an animated image plays in this view
     */
    public boolean hasAnimatedContent;
    public long lastInvalidateTime;
    public long lastLargeInvalidateTime;
    public int pageIndex;
    boolean drawn;
    FlipPage page;
    final float density;
    private final ChildGenerator childGenerator;

    /**
     * Create a new child view group containing one view
     *
     * @param context        A context
     * @param child          A child view, may be null when a child generator is given
     * @param childGenerator Creates the child on demand when no child is given
     * @param pageIndex      Index of this page
     */
    public FlipChildView(Context context, FlipPage child, ChildGenerator childGenerator, int pageIndex) {
        super(context);
        this.page = child;
        this.childGenerator = childGenerator;
        if (child != null || childGenerator != null) {
            if (child != null) {
                addView(this.page.getView());
            }
            this.pageIndex = pageIndex;
            setWillNotDraw(false); // this is a ViewGroup, onDraw will never be invoked unless this is un-done. Bad documentation?
            density = getResources().getDisplayMetrics().density;
        } else {
            throw new IllegalArgumentException("Both child and childGenerator are null");
        }
    }

    /**
     * @return true if we have a valid alpha channel, false otherwise
     */
    @Override
    public boolean isOpaque() {
        return visible;
    }

    /**
     * Override draw so we don't actually draw this view when invisible
     */
    @Override
    public void draw(Canvas canvas) {
        drawn = visible;
        if (!visible) {
            return;
        }

        super.draw(canvas);
    }

    /**
     * Optimization hack
     */
    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // TODO We only care if the parent was *not* dirty
        boolean invalidateRequest = !invalidated;
        long now = System.currentTimeMillis();
        invalidated = true;
        lastInvalidateTime = now;
        // Only invalidate texture cache if this was not a super-small invalidation
        // Gets rid of problems caused by things like visible cursors in text edit controls
        boolean isLarger = (dirty.width() / density) * (dirty.height() / density) > 1000;
        if (isLarger) {
            lastLargeInvalidateTime = now;
            needsRedraw = true;
        }

        FlipTarget flipChildContainer = (FlipTarget) getParent();
        ViewParent parent = super.invalidateChildInParent(location, dirty);
        if (invalidateRequest) {
            // We only really care about this request if we weren't already marked dirty
            // This prevents the text cursor from requesting more and more updates

            // Must operate on the UI loop so we don't have to bother synchronizing
            flipChildContainer.scheduleUpdate();

            // Not synchronized!!
            FlipPage2 flipPage = flipChildContainer.renderer.getPage(pageIndex);
            if (flipPage != null) {
                flipPage.needsTexture = true;
            }
        }
        return parent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure all of our children (probably just one)
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, width, height);
        }
    }

    /**
     * Toggle view visibility
     */
    public void setVisible(boolean visible) {
        // NB don't access the handler here because we may have started on a background thread
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Wrong thread, setVisible must be called on the UI thread");
        }

        if (visible) {
            // Make sure this view has a child
            ensureChild();
        }

        if (this.visible != visible) {
            this.visible = visible;

            // Clear our texture cache
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return visible && super.dispatchTouchEvent(event);
    }

    public View getChild() {
        return page != null ? page.getView() : null;
    }

    public final boolean ensureChild() {
        boolean addedChild = page == null;
        if (addedChild) {
            page = childGenerator.createChild();
            addView(page.getView());
        }
        return addedChild;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return visible && super.onHoverEvent(event);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return visible && super.dispatchHoverEvent(event);
    }

    @Override
    public final void setFlipActive(boolean mIsFlipping, int mFlipPixelsPerSecond) {
        // Generated children are dropped while flipping fast and recreated on demand
        if (childGenerator != null && Math.abs(mFlipPixelsPerSecond) > 4) {
            removeAllViews();
            page = null;
        }
    }
}
