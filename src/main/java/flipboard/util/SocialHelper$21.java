/*
 * Maps a list-dialog selection to its action: row index picks the DialogInterface.OnClickListener
 * at that index in listeners and calls it with the fragment's dialog.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

import java.util.List;

final class SocialHelper$21 extends DialogListenerAdapter {
    final List listeners;

    SocialHelper$21(List listeners) {
        this.listeners = listeners;
    }

    @Override
    public final void onItemSelected(DialogFragment dialog, int index) {
        ((DialogInterface.OnClickListener) this.listeners.get(index)).onClick(dialog.getDialog(), index);
    }
}
