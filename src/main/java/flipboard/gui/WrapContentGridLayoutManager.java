/*
 * Measures every adapter item itself so that a grid RecyclerView can size itself to its content.
 * Each item is fetched from the recycler, measured and returned to it. Its size plus margins is
 * added along the orientation once per span group, and the first item gives the cross size. An
 * EXACTLY spec from the parent still decides either side.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Allows width or height to wrap_content
 */
public final class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Scratch buffer holding the width and height, margins included, of the last measured item. If
     * an item view is null, the previous item's size is counted again.
     */
    private int[] itemSize = new int[2];

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Every item is fetched and measured on each pass, so the cost grows with the item count.
        for (int i = 0; i < getItemCount(); i++) {
            int widthMeasureSpec = widthSpec;
            int heightMeasureSpec = heightSpec;

            int[] pair = itemSize;
            View view = recycler.getViewForPosition(i);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() +
                                getPaddingRight(),
                        p.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() +
                                getPaddingBottom(),
                        p.height);

                view.measure(childWidthSpec, childHeightSpec);

                pair[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                pair[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                recycler.recycleView(view);
            }


            if (getOrientation() == HORIZONTAL) {
                // Only the first item of each span group adds to the width, so every item in that
                // group is taken to be as wide as the first one.
                if (i % getSpanCount() == 0) {
                    width = width + pair[0];
                }
                if (i == 0) {
                    height = pair[1];
                }
            } else {
                // Example: with spanCount 3, seven vertical items add the heights of items 0, 3
                // and 6.
                if (i % getSpanCount() == 0) {
                    height = height + pair[1];
                }
                if (i == 0) {
                    width = pair[0];
                }
            }
        }
        // Only EXACTLY replaces the summed size. AT_MOST and UNSPECIFIED keep the sum, even when
        // it is larger than an AT_MOST limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
