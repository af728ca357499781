/*
 * Contract a swipeable view uses to ask permission and report dismissal.
 */
package flipboard.gui.swipe;

import android.view.View;

public interface SwipeCallback {
    boolean canSwipe();

    void onSwipeDismissed(View dismissedView);
}
