/*
 * Bridges a list dialog to per-row actions. Selecting row index runs the
 * DialogInterface.OnClickListener at the same index in listeners, so the list order must match the
 * row order.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

import java.util.List;

final class SocialHelper$17 extends DialogListenerAdapter {
    final List listeners;

    SocialHelper$17(List listeners) {
        this.listeners = listeners;
    }

    @Override
    public final void onItemSelected(DialogFragment dialog, int index) {
        ((DialogInterface.OnClickListener) this.listeners.get(index)).onClick(dialog.getDialog(), index);
    }
}
