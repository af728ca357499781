/*
 * Stand-in for DynamicGrid's DynamicGridView (org.askerov.dynamicgrid, not served): a GridView
 * whose items can be picked up and dragged to another position. While an item is dragged, a
 * picture of it follows the finger and the items of the BaseDynamicGridAdapter are reordered as it
 * passes over them; lifting the finger ends the drag and tells the drop listener.
 */
package org.askerov.dynamicgrid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicGridView extends GridView {

    /** Told when an item is picked up. */
    public interface OnDragListener {
        void onDragStarted();
    }

    /** Told when the finger is lifted while the grid is in edit mode. */
    public interface OnDropListener {
        void onActionDrop();
    }

    private static final long INVALID_ID = -1;

    /** Whether items may be picked up at all. */
    protected boolean mIsEditModeEnabled = true;
    /** Whether the items wobble while the grid is in edit mode. */
    protected boolean mWobbleInEditMode = true;
    /** Whether the grid is in edit mode. */
    protected boolean mIsEditMode;

    private OnDragListener dragListener;
    private OnDropListener dropListener;

    private BitmapDrawable hoverCell;
    private Rect hoverCellOriginalBounds;
    private Rect hoverCellCurrentBounds;
    private long mobileItemId = INVALID_ID;
    private View mobileView;
    private boolean cellIsMobile;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private final List<ObjectAnimator> wobbleAnimators = new ArrayList<>();

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        mWobbleInEditMode = wobbleInEditMode;
    }

    protected static boolean isPostHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Picks up the item at the position: hides it and lets a picture of it follow the finger. */
    protected void startDragAtPosition(int position) {
        View selected = getChildAt(position - getFirstVisiblePosition());
        if (selected == null) {
            return;
        }
        mobileItemId = getAdapter().getItemId(position);
        hoverCell = hoverCellFor(selected);
        selected.setVisibility(View.INVISIBLE);
        mobileView = selected;
        cellIsMobile = true;
        if (dragListener != null) {
            dragListener.onDragStarted();
        }
        invalidate();
    }

    private BitmapDrawable hoverCellFor(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        hoverCellOriginalBounds = new Rect(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);
        hoverCellCurrentBounds = new Rect(hoverCellOriginalBounds);
        drawable.setBounds(hoverCellCurrentBounds);
        return drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (cellIsMobile) {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    hoverCellCurrentBounds.offsetTo(hoverCellOriginalBounds.left + lastX - downX,
                            hoverCellOriginalBounds.top + lastY - downY);
                    hoverCell.setBounds(hoverCellCurrentBounds);
                    invalidate();
                    switchCellUnderHover();
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                if (mIsEditMode && dropListener != null) {
                    dropListener.onActionDrop();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the dragged item to the position under the centre of its picture, where allowed. */
    private void switchCellUnderHover() {
        int from = getPositionForID(mobileItemId);
        int to = pointToPosition(hoverCellCurrentBounds.centerX(), hoverCellCurrentBounds.centerY());
        ListAdapter adapter = getAdapter();
        if (from == INVALID_POSITION || to == INVALID_POSITION || from == to || !(adapter instanceof BaseDynamicGridAdapter)) {
            return;
        }
        BaseDynamicGridAdapter gridAdapter = (BaseDynamicGridAdapter) adapter;
        if (!gridAdapter.canReorder(from) || !gridAdapter.canReorder(to)) {
            return;
        }
        gridAdapter.reorderItems(from, to);
    }

    private int getPositionForID(long itemId) {
        ListAdapter adapter = getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (cellIsMobile) {
            // after a reorder the dragged item may sit in another child view: hide that one instead
            int position = getPositionForID(mobileItemId);
            View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (view != mobileView) {
                if (mobileView != null) {
                    mobileView.setVisibility(View.VISIBLE);
                }
                mobileView = view;
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void endDrag() {
        if (!cellIsMobile) {
            return;
        }
        cellIsMobile = false;
        mobileItemId = INVALID_ID;
        if (mobileView != null) {
            mobileView.setVisibility(View.VISIBLE);
            mobileView = null;
        }
        hoverCell = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }

    /** Rocks every visible item back and forth until stopWobble. */
    protected void startWobbleAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ObjectAnimator animator = ObjectAnimator.ofFloat(child, View.ROTATION, -2f, 2f);
            animator.setDuration(180);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            wobbleAnimators.add(animator);
        }
    }

    protected void stopWobble(boolean resetRotation) {
        for (Animator animator : wobbleAnimators) {
            animator.cancel();
        }
        wobbleAnimators.clear();
        if (resetRotation) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0);
            }
        }
    }
}
