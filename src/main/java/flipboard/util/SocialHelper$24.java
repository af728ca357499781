/*
 * Deferred action for a mute-domain choice: running it calls SocialHelper.confirmMuteDomain for
 * the item, passing afterDenyListener through unchanged.
 */
package flipboard.util;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class SocialHelper$24 implements Runnable {
    final FlipboardActivity activity;
    final View.OnClickListener afterDenyListener;
    final FeedItem item;

    SocialHelper$24(FlipboardActivity activity, FeedItem item, View.OnClickListener afterDenyListener) {
        this.activity = activity;
        this.item = item;
        this.afterDenyListener = afterDenyListener;
    }

    @Override
    public final void run() {
        SocialHelper.confirmMuteDomain(this.activity, this.item, this.afterDenyListener);
    }
}
