/*
 * Handles confirmation of a flag-as-inappropriate dialog. On the positive button it hides the
 * item's source for the current user and emits an ItemHiddenMessage on the user's message bus. It
 * then sends an "inappropriate" flag request whose result goes to FlagCallback, and finally calls
 * an optional click listener.
 */
package flipboard.util;

import android.view.View;

import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

final class FlagInappropriateListener extends DialogListenerAdapter {
    final View.OnClickListener listener;
    final FeedItem item;
    final Section section;

    FlagInappropriateListener(FeedItem item, Section section, View.OnClickListener listener) {
        this.item = item;
        this.section = section;
        this.listener = listener;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        User user = SocialHelper.flipboardManager.currentUser;
        FlipboardManager.instance.currentUser.hideSourceUrl(this.item);
        // The item is hidden and the message emitted before the flag request is sent, so the UI
        // changes without waiting for the server, and FlagCallback only logs the result.
        FlipboardManager.instance.currentUser.userBusMessages.emit(new ItemHiddenMessage(this.item, R.string.hidden_item_text_marked_inappropriate));
        SocialHelper.flipboardManager.getFlap().flagItem(user, this.section, this.item, null, "inappropriate", new FlagCallback(this));
        // The listener is optional and is called with a null view, so it must not depend on its
        // argument.
        if (this.listener != null) {
            this.listener.onClick(null);
        }
    }
}
