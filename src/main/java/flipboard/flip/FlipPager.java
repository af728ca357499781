/*
 * Lets callers jump to a page, animated or not, and read the current view.
 */
package flipboard.flip;

import android.view.View;

public interface FlipPager {
    void setCurrentPage(int position, boolean smoothScroll);
    View getCurrentView();
}
