/*
 * Click handler for a tile's delete badge. In edit mode it removes the section from the current
 * user. When the section's remote id maps to a signed-in service account, it also asks whether to
 * sign out of that service. Outside edit mode a click opens the section instead, and nothing
 * happens while the device is tilted.
 */
package flipboard.gui.toc;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

final class TileDeleteClickListener implements View.OnClickListener {
    final TileContainer container;

    TileDeleteClickListener(TileContainer tileContainer) {
        container = tileContainer;
    }

    @Override
    public final void onClick(View view) {
        if (!FlipboardManager.instance.isTilted()) {
            if (container.getFlipView().isEditing()) {
                // The section is removed before the dialog appears, so either answer leaves it
                // removed.
                TileContainer.getUser().removeSection(container.section);
                Account accountByService = FlipboardManager.instance.currentUser.getAccountByService(container.section.tocSection.remoteid);
                if (accountByService != null) {
                    AlertBuilder alertBuilder = new AlertBuilder(container.getContext())
                            .setTitle(container.getContext().getString(R.string.tile_removal_sign_out_title_format))
                            .setMessage(Format.format(container.getContext().getString(R.string.tile_removal_sign_out_msg_format), FlipboardManager.instance.getConfigService(String.valueOf(accountByService.getService())).getName()));
                    // The "no" label sits on the positive button and only dismisses the dialog.
                    // The "yes" label on the negative button logs the service out.
                    alertBuilder.setPositiveButton(R.string.no_button, new TileDeleteCancelListener(this));
                    alertBuilder.setNegativeButton(R.string.yes_button, new TileDeleteConfirmListener(this));
                    ((FlipboardActivity) container.getContext()).showBuiltDialog(alertBuilder);
                }
                return;
            }
            view.getParent();
            container.openSection();
        }
    }
}
