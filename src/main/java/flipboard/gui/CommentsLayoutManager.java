/*
 * Measures a RecyclerView from its items when a side is not fixed by an exact spec, so that the
 * list can be as long as its content up to the parent's limit. onMeasure walks the items in order,
 * has measureChild measure each one with its margins and decorations, and adds the result to a
 * running total until the limit is reached; the first item gives the cross size. cachedChildSize
 * carries the last size between items and passes, and setInsetsDirty uses reflection so that
 * decorations are recomputed for each child.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

/**
 * A LinearLayoutManager that measures its children itself so that the RecyclerView can wrap its
 * content when its size is not exactly set.
 */
public final class CommentsLayoutManager extends LinearLayoutManager {
    private final boolean measureDisabled = false;
    /**
     * Width and height, margins included, of the last measured child. Items that are not measured
     * reuse this value, and it is kept between passes until the orientation changes.
     */
    private final int[] cachedChildSize = new int[2];
    private int defaultChildSize = 100;

    private int accessibilityMode = 0;

    final private Rect childDecorRect = new Rect();
    private final RecyclerView recyclerView = null;


    public CommentsLayoutManager(Context context) {
        // Vertical, not reversed.
        super(context, VERTICAL, false);
    }

    // Reflective access to RecyclerView.LayoutParams.mInsetsDirty; disabled once it fails.
    private static boolean insetsDirtyAccessible = true;
    private static Field insetsDirtyField = null;

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean hasWidthLimit = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean hasHeightLimit = heightMode != View.MeasureSpec.UNSPECIFIED;
        final boolean widthExact = widthMode == View.MeasureSpec.EXACTLY;
        final boolean heightExact = heightMode == View.MeasureSpec.EXACTLY;
        int width = 0;
        int height = 0;

        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Skip the measurement of the children if both sizes are exactly set.
        if (widthExact && heightExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        int orientationHelper = getOrientation();
        boolean vertical = orientationHelper == VERTICAL;

        // On the first pass the cache is seeded with defaultChildSize along the list and the
        // parent's size across it. Example: vertical with widthSize 720 gives 720x100 until a
        // child is measured.
        if (cachedChildSize[0] == 0 && cachedChildSize[1] == 0) {
            if (vertical) {
                cachedChildSize[0] = widthSize;
                cachedChildSize[1] = defaultChildSize;
            } else {
                cachedChildSize[0] = defaultChildSize;
                cachedChildSize[1] = heightSize;
            }
        }

        // Calculate expected total width/height by checking all the child views we're allowed to.
        recycler.clear();
        final int stateItemCount = state.getItemCount();
        final int adapterItemCount = getItemCount();
        for (int i = 0; i < adapterItemCount; i++) {
            if (vertical) {
                // Positions at or beyond state.getItemCount() are not measured, but they still add
                // the cached size of the previous item.
                if (!measureDisabled && i < stateItemCount) {
                    measureChild(recycler, i, widthSize, unspecified, cachedChildSize);
                }
                height += cachedChildSize[1];
                if (i == 0) {
                    width = cachedChildSize[0];
                }
                // Example: with heightSize 500 and items 200 tall, the loop stops after the third
                // item at 600, and the total is later clamped to 500.
                if (hasHeightLimit && height >= heightSize) {
                    // The total measured size exceeds the expected height. No need to continue.
                    break;
                }
            } else {
                if (!measureDisabled && i < stateItemCount) {
                    measureChild(recycler, i, unspecified, heightSize, cachedChildSize);
                }
                width += cachedChildSize[0];
                if (i == 0) {
                    height = cachedChildSize[1];
                }
                if (hasWidthLimit && width >= widthSize) {
                    // The total measured size exceeds the expected width. No need to continue.
                    break;
                }
            }
        }

        // Exact sides take the given size; the others take the measured size plus padding.
        if (!widthExact) {
            // Padding is added once to the summed content, and the result is clamped to the limit
            // under AT_MOST.
            width = width + getPaddingLeft() + getPaddingRight();
            if (hasWidthLimit) {
                width = Math.min(width, widthSize);
            }
        } else {
            width = widthSize;
        }
        if (!heightExact) {
            height = height + getPaddingTop() + getPaddingBottom();
            if (hasHeightLimit) {
                height = Math.min(height, heightSize);
            }
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);

        // Adjust scroll mode as necessary
        if (recyclerView != null && accessibilityMode == 1) {
            boolean hasMoreToScroll;
            if (vertical) {
                hasMoreToScroll = !hasHeightLimit || height < heightSize;
            } else {
                hasMoreToScroll = !hasWidthLimit || width < widthSize;
            }
            ViewCompat.setOverScrollMode(recyclerView, (hasMoreToScroll) ? 2 : 0);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        // Reset cache if orientation is changed
        if (cachedChildSize != null && getOrientation() != orientation) {
            cachedChildSize[0] = 0;
            cachedChildSize[1] = 0;
        }
        super.setOrientation(orientation);
    }

    private void measureChild(RecyclerView.Recycler recycler, int i, int widthSize, int heightMode,
                              int[] cachedChildSize) {
        // Positions that are no longer available are skipped.
        View v;
        try {
            // For a position the adapter no longer has, the cache keeps the previous item's size.
            v = recycler.getViewForPosition(i);
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) v.getLayoutParams();
        final int widthPadding = getPaddingLeft()
                + getPaddingRight();
        final int heightPadding = getPaddingTop()
                + getPaddingBottom();
        final int widthMargin = p.leftMargin + p.rightMargin;
        final int heightMargin = p.topMargin + p.bottomMargin;
        // Mark the decoration insets dirty so they are recalculated for this child.
        setInsetsDirty(p);
        // Fills in this child's decoration insets, which the decoration width and height getters
        // below then read.
        calculateItemDecorationsForChild(v, childDecorRect);
        int decorationWidth = getRightDecorationWidth(v) + getLeftDecorationWidth(v);
        int decorationHeight = getTopDecorationHeight(v) + getBottomDecorationHeight(v);
        final int maxWidth = widthPadding
                + widthMargin
                + decorationWidth;
        final int maxHeight = heightPadding
                + heightMargin
                + decorationHeight;
        // On the scrolling side a wrap_content or match_parent child gets an unbounded spec. On
        // the other side it is bounded by the given size minus padding, margins and decorations.
        final int childWidthSpec = getChildMeasureSpec(widthSize, maxWidth,
                p.width, canScrollHorizontally());
        final int childHeightSpec = getChildMeasureSpec(heightMode, maxHeight,
                p.height, canScrollVertically());
        v.measure(childWidthSpec, childHeightSpec);
        // Decorated sizes include the insets, and the margins are added so that the totals in
        // onMeasure match the full space each item takes.
        cachedChildSize[0] = getDecoratedMeasuredWidth(v) + p.leftMargin + p.rightMargin;
        cachedChildSize[1] = getDecoratedMeasuredHeight(v) + p.bottomMargin + p.topMargin;
        // Marked dirty again before the view goes back to the recycler, so its next use recomputes
        // the insets.
        setInsetsDirty(p);
        recycler.recycleView(v);
    }

    /**
     * The Field is looked up once and kept in a static. If it is missing or cannot be written,
     * reflection is switched off for every instance and later calls do nothing.
     */
    private static void setInsetsDirty(RecyclerView.LayoutParams p) {
        if (insetsDirtyAccessible) {
            try {
                if (insetsDirtyField == null) {
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }
                insetsDirtyField.set(p, true);
            } catch (NoSuchFieldException e) {
                insetsDirtyAccessible = false;
            } catch (IllegalAccessException e) {
                insetsDirtyAccessible = false;
            }
        }
    }
}
