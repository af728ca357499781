package flipboard.gui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * This is a vertical container whose children can be swiped away horizontally.
 */
public class SwipeableLinearLayout extends LinearLayout {
    public SwipeableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SwipeableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Add a new swipeable view to the LinearLayout container.
     * The view will be set up to receive touch events, and trigger an animation when swiped a
     * certain distance. A view without layout params fills the available space.
     * The touched view will move only horizontally.
     *
     * @param view new View to add to LinearLayout. Its OnTouchListener is replaced when a
     *             callback is given
     * @param callback Listener which gets notified with updates for the SwipingView
     *                 The callback can indicate whether it can be swiped or not using canSwipe .
     *                 Events are dispatched only if the view can be swiped.
     */
    public final void addSwipeableView(View view, SwipeCallback callback) {
        // With a null callback, the view is added without swipe handling and its existing touch
        // listener stays in place.
        if (callback != null) {
            view.setOnTouchListener(new SwipeTouchListener(view, callback));
        }
        addView(view);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children without params share the height equally: full width, zero height and weight 1.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
    }
}
