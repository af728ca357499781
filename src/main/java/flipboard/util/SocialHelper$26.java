/*
 * Runs the Runnable at the selected row index in runnables, after the base handling in
 * super.onItemSelected, so the list must be in row order.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

import java.util.ArrayList;

final class SocialHelper$26 extends DialogListenerAdapter {
    final ArrayList runnables;

    SocialHelper$26(ArrayList runnables) {
        this.runnables = runnables;
    }

    @Override
    public final void onItemSelected(DialogFragment dialog, int index) {
        super.onItemSelected(dialog, index);
        ((Runnable) this.runnables.get(index)).run();
    }
}
