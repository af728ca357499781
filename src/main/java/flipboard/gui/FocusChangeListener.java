/*
 * Fires the sheet's ClickCallback when the commentary field gains focus. Focus loss, or an unset
 * callback, is ignored.
 */
package flipboard.gui;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {
    final FlipItemSheet owner;

    FocusChangeListener(FlipItemSheet flipItemSheet) {
        this.owner = flipItemSheet;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        if (owner.clickListener != null && hasFocus) {
            owner.clickListener.onTriggered();
        }
    }
}
