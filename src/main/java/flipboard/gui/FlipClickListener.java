/*
 * Forwards clicks on the commentary field to the sheet's ClickCallback. The callback is read at
 * click time, so it may be set after construction.
 */
package flipboard.gui;

import android.view.View;

final class FlipClickListener implements View.OnClickListener {
    final FlipItemSheet owner;

    FlipClickListener(FlipItemSheet flipItemSheet) {
        this.owner = flipItemSheet;
    }

    public final void onClick(View view) {
        if (owner.clickListener != null) {
            owner.clickListener.onTriggered();
        }
    }
}
