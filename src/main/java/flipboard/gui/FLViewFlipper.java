/*
 * ViewFlipper used as a stack of screens. pushView appends a view and slides forward to it.
 * removeCurrentAndFollowing slides back one step and discards the view that was showing and every
 * view after it.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import flipboard.app.R;

public class FLViewFlipper extends ViewFlipper {

    public FLViewFlipper(Context context) {
        super(context);
    }

    public FLViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean isAtFirstView() {
        return indexOfChild(getCurrentView()) == 0;
    }

    public final void removeCurrentAndFollowing() {
        setInAnimation(getContext(), R.anim.slide_in_from_start);
        setOutAnimation(getContext(), R.anim.slide_out_to_end);
        // The index is taken before showPrevious so that removal starts at the view being left.
        // With children 0 to 3 and 2 showing, it shows 1 and removes 2 and 3.
        int indexOfChild = indexOfChild(getCurrentView());
        showPrevious();
        // If the first view is showing, showPrevious wraps around and then every child is removed.
        removeViews(indexOfChild, getChildCount() - indexOfChild);
    }

    public final void pushView(View view) {
        // showNext moves to the next index, so the new view is reached only if the current view
        // was last.
        addView(view);
        setInAnimation(getContext(), R.anim.slide_in_from_end);
        setOutAnimation(getContext(), R.anim.slide_out_to_start);
        showNext();
    }

    @Override
    public void onDetachedFromWindow() {
        // An exception from the platform's detach is caught, and flipping is stopped instead.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            stopFlipping();
        }
    }
}
