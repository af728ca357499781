/*
 * Deferred task that reports a changed feed item to the activity; the activity must be a
 * FeedActivity, since run() casts it without checking.
 */
package flipboard.util;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class SocialHelper$10 implements Runnable {
    final FlipboardActivity activity;
    final FeedItem item;

    SocialHelper$10(FlipboardActivity activity, FeedItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        ((FeedActivity) this.activity).onFeedItemChanged(this.item);
    }
}
