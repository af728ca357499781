/*
 * Runs when a report is confirmed. It hides the item's source URL for the current user, sends a
 * flag request with reason "reportUser" whose result is only logged, and mutes the item's author.
 * The steps do not wait for the flag result, so the hide and the mute happen even if flagging
 * fails.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.UserState;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.Collections;

final class SocialHelper$29$1 extends DialogListenerAdapter {
    final SocialHelper$29 clickListener;

    SocialHelper$29$1(SocialHelper$29 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        FlipboardManager aManager = FlipboardManager.instance;
        User user = aManager.currentUser;
        FlipboardManager.instance.currentUser.hideSourceUrl(this.clickListener.item);
        aManager.getFlap().flagItem(user, this.clickListener.section, this.clickListener.item, null, "reportUser", new SocialHelper$29$1$1(this));
        // The muted-author entry is built from the item's author username, display name and
        // service.
        UserState.MutedAuthor marker = new UserState.MutedAuthor();
        marker.authorUsername = this.clickListener.item.authorUsername;
        marker.authorDisplayName = this.clickListener.item.authorDisplayName;
        marker.serviceName = this.clickListener.item.service;
        user.addMutedAuthors(Collections.singletonList(marker), null);
    }
}
