/*
 * Handles the dialog button that declines signing out after a tile removal. It only dismisses the
 * dialog through the hosting activity, and the tile's context must be a FlipboardActivity.
 */
package flipboard.gui.toc;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;

final class TileDeleteCancelListener implements DialogInterface.OnClickListener {
    final TileDeleteClickListener listener;

    TileDeleteCancelListener(TileDeleteClickListener tileDeleteClickListener) {
        listener = tileDeleteClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ((FlipboardActivity) listener.container.getContext()).dismissDialogSafely(dialogInterface);
    }
}
