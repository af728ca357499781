package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;

/**
 * Content of a {@link PopoverWindow}: lays out the popover content and its arrow next to the
 * anchor view.
 */
final class PopoverFrame extends FrameLayout {
    /**
     * Full-window frame that places the popover content and its arrow beside the anchor and
     * handles taps.
     */
    final PopoverWindow popover;

    private boolean arrowAbove;
    private boolean arrowOnLeft;

    TriangleView arrow;

    private int[] anchorLocation;
    private Rect anchorRect;

    PopoverFrame(final PopoverWindow popover, Context context, int layoutResourceId) {
        super(context);
        this.popover = popover;
        popover.contentView = View.inflate(context, layoutResourceId, null);
        addView(popover.contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        arrow = new TriangleView(context);
        arrow.setSize(popover.triangleWidth, popover.triangleHeight);
        addView(arrow);

        anchorLocation = new int[2];
        anchorRect = new Rect();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean shouldConsume;
        // A tap on the anchor area dismisses the popover and notifies the click listener.
        if (popover.clickListener != null && DisplayUtil.isEventInside(event, anchorRect)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                popover.dismiss();
                popover.clickListener.onClick();
            }
            shouldConsume = true;
        } else if (popover.isOutsideTouchable() && !DisplayUtil.isEventInside(event, popover.contentView)) {
            popover.dismiss();
            shouldConsume = true;
        } else {
            shouldConsume = false;
        }
        return shouldConsume;
    }

    /**
     * Measures the popover's contents based on anchor and arrow offsets.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        arrow.measure(widthMeasureSpec, heightMeasureSpec);

        // This is the anchor rect in coordinates sensible to this view (that is, the entire content
        // view, not the popover and not the window);
        DisplayUtil.getRelativeLocation(popover.anchor, this, anchorLocation);
        // Kept for onTouchEvent and onLayout, which both depend on this measure pass.
        anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + popover.anchor.getWidth(), anchorLocation[1] + popover.anchor.getHeight());

        int contentWidth, contentHeight;
        final int parentWidth, parentHeight;
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (popover.orientation == 0) {
            // The arrow goes above the anchor when the anchor's center is in the lower half of this
            // view, else below it.
            arrowAbove = anchorRect.top + popover.anchor.getHeight() / 2 >= parentHeight / 2;

            if (arrowAbove) {
                // Arrow is above the anchor; the maximum height is the distance between its top side
                // and the top of the window (not including the status bar).
                contentHeight = anchorRect.top - arrow.getMeasuredHeight() - DisplayUtil.getStatusBarHeight(getContext());
                // The arrow is drawn pointing down and is rotated to point toward the anchor.
                arrow.setRotation(180);
                arrow.setColor(popover.topColor);
            } else {
                // Arrow is below the anchor view.
                contentHeight = parentHeight - anchorRect.bottom - arrow.getMeasuredHeight();
                arrow.setRotation(0);
                arrow.setColor(popover.bottomColor);
            }
            // The content width is capped by the parent width and the maximum popover width.
            contentWidth = Math.min(parentWidth, getResources().getDimensionPixelSize(R.dimen.popover_max_width));
        } else {
            // Popover is horizontal
            arrowOnLeft = anchorRect.left + popover.anchor.getWidth() / 2 >= parentWidth / 2;

            if (arrowOnLeft) {
                contentWidth = anchorRect.left - arrow.getMeasuredWidth();
                arrow.setRotation(90);
            } else {
                contentWidth = parentWidth - anchorRect.right - arrow.getMeasuredWidth();
                arrow.setRotation(270);
            }
            arrow.setColor(popover.sideColor);
            // The content height is capped by the parent height below the status bar and the
            // maximum popover width.
            contentHeight = Math.min(parentHeight - DisplayUtil.getStatusBarHeight(getContext()), getResources().getDimensionPixelSize(R.dimen.popover_max_width));
        }

        // Measure the content within the available space.
        popover.contentView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));

        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int arrowX, arrowY;
        int contentX, contentY;

        if (popover.orientation == 0) {
            // Centers the arrow on the anchor's horizontal middle.
            arrowX = anchorRect.left + (popover.anchor.getMeasuredWidth() - arrow.getMeasuredWidth()) / 2;
            if (arrowAbove) {
                arrowY = anchorRect.top - arrow.getMeasuredHeight();
            } else {
                // Below the anchor
                arrowY = anchorRect.bottom;
            }
            // Centers the content on the anchor, clamped so it stays inside the frame width.
            contentX = CommonUtils.clamp(anchorRect.left + (popover.anchor.getMeasuredWidth() - popover.contentView.getMeasuredWidth()) / 2, r - l - popover.contentView.getMeasuredWidth());
            if (arrowAbove) {
                contentY = anchorRect.top - popover.contentView.getMeasuredHeight() - arrow.getMeasuredHeight();
            } else {
                // Below the anchor
                contentY = anchorRect.bottom + arrow.getMeasuredHeight();
            }

        } else {
            if (arrowOnLeft) {
                arrowX = anchorRect.left - arrow.getMeasuredWidth();
            } else {
                arrowX = anchorRect.right;
            }
            arrowY = anchorRect.top + (popover.anchor.getMeasuredHeight() - arrow.getMeasuredHeight()) / 2;
            if (arrowOnLeft) {
                contentX = anchorRect.left - popover.contentView.getMeasuredWidth() - arrow.getMeasuredWidth();
            } else {
                contentX = anchorRect.right + arrow.getMeasuredWidth();
            }
            // Centers the content on the anchor vertically, clamped to the frame height.
            contentY = CommonUtils.clamp(anchorRect.top + (popover.anchor.getMeasuredHeight() - popover.contentView.getMeasuredHeight()) / 2, b - t - popover.contentView.getMeasuredHeight());
        }
        arrow.layout(arrowX, arrowY, arrowX + arrow.getMeasuredWidth(), arrowY + arrow.getMeasuredHeight());
        popover.contentView.layout(contentX, contentY, contentX + popover.contentView.getMeasuredWidth(), contentY + popover.contentView.getMeasuredHeight());

    }

}
