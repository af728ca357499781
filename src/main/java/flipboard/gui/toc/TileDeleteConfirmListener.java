/*
 * Handles the dialog button that confirms signing out. It logs out the service keyed by the
 * removed section's remote id, then dismisses the dialog through the FlipboardActivity hosting the
 * tile.
 */
package flipboard.gui.toc;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;

final class TileDeleteConfirmListener implements DialogInterface.OnClickListener {
    final TileDeleteClickListener listener;

    TileDeleteConfirmListener(TileDeleteClickListener tileDeleteClickListener) {
        listener = tileDeleteClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FlipboardManager.instance.logoutService(listener.container.section.tocSection.remoteid);
        ((FlipboardActivity) listener.container.getContext()).dismissDialogSafely(dialogInterface);
    }
}
