/*
 * Deferred action for a mute-user choice. Running it calls SocialHelper.confirmMuteUser with the
 * section and the item's primary item, not the item itself, and passes afterDenyListener through
 * unchanged.
 */
package flipboard.util;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$25 implements Runnable {
    final FlipboardActivity activity;
    final View.OnClickListener afterDenyListener;
    final FeedItem item;
    final Section section;

    SocialHelper$25(FlipboardActivity activity, Section section, FeedItem item, View.OnClickListener afterDenyListener) {
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.afterDenyListener = afterDenyListener;
    }

    @Override
    public final void run() {
        SocialHelper.confirmMuteUser(this.activity, this.section, this.item.getPrimaryItem(), this.afterDenyListener);
    }
}
