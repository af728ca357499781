/*
 * Confirmation listener for muting an author. Only the positive button acts. It mutes the item's
 * author for the current user, limited to the section when muteSection is true and with no section
 * otherwise. It then calls afterDenyListener, if one was given.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

final class SocialHelper$27 extends DialogListenerAdapter {
    final View.OnClickListener afterDenyListener;
    final FeedItem item;
    final boolean muteSection;
    final Section section;

    SocialHelper$27(boolean muteSection, FeedItem item, Section section, View.OnClickListener afterDenyListener) {
        this.muteSection = muteSection;
        this.item = item;
        this.section = section;
        this.afterDenyListener = afterDenyListener;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        User user = FlipboardManager.instance.currentUser;
        if (this.muteSection) {
            user.muteAuthor(this.item, this.section);
        } else {
            user.muteAuthor(this.item, null);
        }
        if (this.afterDenyListener != null) {
            // No view is passed, so the receiver must accept a null View.
            this.afterDenyListener.onClick(null);
        }
    }
}
