package flipboard.gui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds offsets between grid cells so the edge columns stay flush.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Stateful and order-dependent: alternate carries over from the previous item's call.
     */
    private int spacing;
    private int spanCount;
    private boolean alternate = false;
    public GridSpacingDecoration(int spacing, int spannCount) {
        this.spacing = spacing;
        this.spanCount = spannCount;
    }

    @Override public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //calculate size down to pixel instead of rounding [width - (spacing * column count)]
        float totalSize = parent.getWidth() - ((float)spacing * (spanCount -1));
        // E.g. 980 / 3 gives 326.
        int childSize = (int)(totalSize / spanCount);
        //remaining pixels to distribute
        int extraSize = parent.getWidth() / spanCount - childSize;
        //position in RecyclerView adapter
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();

        //only apply spacing above when not on the top row.
        if(position < spanCount){
            outRect.top = 0;
        }else{
            outRect.top = spacing;
        }

        //first column we only add to the right, reset alternate to keep margin even at max.
        if(position % spanCount == 0){
            outRect.left = 0;
            outRect.right = extraSize;
            // The next middle cell takes the alternate branch.
            alternate = true;
            //last column we only add to the left,
        }else if ((position + 1) % spanCount == 0){
            alternate = false;
            outRect.right = 0;
            outRect.left = extraSize;
            //kindly distribute spacing alternating over left/right
        }else if(alternate){
            //add extra space on the left, reduce space on right.
            alternate = false;
            outRect.left = spacing - extraSize;
            // A cell just before the last column gets the reduced right gap.
            if (((position + 2) % spanCount) == 0){
                outRect.right = spacing - extraSize;
            }else {
                outRect.right = spacing / 2;
            }
        }else{
            alternate = false;

            //only reset the right margin to half if the next is not the last column
            if (((position + 2) % spanCount) == 0){
                outRect.left = spacing / 2;
                outRect.right = spacing - extraSize;
            }else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
        outRect.bottom = 0;
    }
}
