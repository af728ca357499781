/*
 * A callback a view uses to report a hover entering or leaving it.
 */
package flipboard.samsung.spen;

import android.view.View;

public interface SPenHoverListener {
    void onHoverEnter (View v);
    void onHoverExit (View v);
}
