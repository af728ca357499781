/*
 * Confirmation listener for muting a source domain. On the positive button it queues a
 * MuteSourceDomainTask for the item's sourceDomain through the user's state sync and posts
 * NotifyUserBusAlt to the main thread. It then calls the optional listener with a null view.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.MuteSourceDomainTask;
import flipboard.service.NotifyUserBusAlt;

final class SocialHelper$28 extends DialogListenerAdapter {
    final FeedItem item;
    final View.OnClickListener listener;

    SocialHelper$28(FeedItem item, View.OnClickListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        final User user = FlipboardManager.instance.currentUser;
        final String domain = this.item.sourceDomain;
        user.trySyncUserState(new MuteSourceDomainTask(user, domain));
        FlipboardManager.instance.runOnMainThread(new NotifyUserBusAlt(user));
        if (this.listener != null) {
            this.listener.onClick(null);
        }
    }
}
