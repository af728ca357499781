/*
 * Click handler that starts the share request when its dialog choice is picked. It builds a
 * FlapShareTask for the current user, section and item and starts it with the stored callback,
 * which then gets success or failure. The dialog and which arguments are unused.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.FlapCallback;
import flipboard.service.FlapShareTask;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

final class SocialHelper$15 implements DialogInterface.OnClickListener {
    final FlapCallback callback;
    final FeedItem item;
    final Section section;

    SocialHelper$15(Section section, FeedItem item, FlapCallback callback) {
        this.section = section;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new FlapShareTask(SocialHelper.flipboardManager.getFlap(), FlipboardManager.instance.currentUser, this.section, this.item).start(this.callback);
    }
}
