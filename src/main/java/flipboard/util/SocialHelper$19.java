package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlapCallback;

/**
 * Callback for saving an item to a read-later service. Both outcomes are shown on the main thread.
 */
final class SocialHelper$19 implements FlapCallback {
    final FlipboardActivity $activity;
    final String $serviceName;
    /**
     * Used only in the failure log; the toast uses the service name instead.
     */
    final String $title;
    final ConfigService $service;
    final FeedItem $item;

    SocialHelper$19(FeedItem feedItem, ConfigService configService, FlipboardActivity flipboardActivity, String str, String str2) {
        this.$item = feedItem;
        this.$service = configService;
        this.$activity = flipboardActivity;
        this.$serviceName = str;
        this.$title = str2;
    }

    @Override
    public final void notifySuccess(Object result) {
        SocialHelper.flipboardManager.runOnMainThread(new SocialHelper$19$1(this));
    }

    @Override
    public final void notifyFailure(String message) {
        // Logs the source URL so a failure can be traced to the item's link.
        SocialHelper.log.warn("failed to save item to %s [%s]: %s", this.$title, this.$item.sourceURL, message);
        SocialHelper.flipboardManager.runOnMainThread(new SocialHelper$19$2(this));
    }
}
