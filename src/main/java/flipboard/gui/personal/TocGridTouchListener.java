/*
 * During a drag, tracks whether the finger is over the delete button and swaps the button's image
 * when that changes. The resulting deleteHighlighted flag tells the adapter whether a drop deletes
 * the section.
 */
package flipboard.gui.personal;

import android.view.MotionEvent;
import android.view.View;

import flipboard.app.R;

/**
 * Check for position of drag location to see if we can delete an item or not
 */
final class TocGridTouchListener implements View.OnTouchListener {
    final TocGridFragment fragment;

    TocGridTouchListener(TocGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (fragment.gridView.isDragging) {
            boolean wasDeleteHighlighted = fragment.deleteHighlighted;
            // Over the button means left of its right edge and strictly between its top and
            // bottom. The image changes only when this state flips.
            fragment.deleteHighlighted
                    = event.getX() < fragment.deleteButton.getRight()
                    && event.getY() > fragment.deleteButton.getTop()
                    && event.getY() < fragment.deleteButton.getBottom();
            if (wasDeleteHighlighted != fragment.deleteHighlighted) {
                if (fragment.deleteHighlighted) {
                    fragment.deleteButton.setImageResource(R.drawable.delete_state_active);
                } else {
                    fragment.deleteButton.setImageResource(R.drawable.delete_state);
                }
            }
        }
        // Returning false leaves the event for the grid, so its own drag handling still runs.
        return false;
    }
}
