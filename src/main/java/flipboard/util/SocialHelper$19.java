/*
 * Callback for saving an item to a read-later service. Success and failure each post a Runnable to
 * the main thread, SocialHelper$19$1 or SocialHelper$19$2, which read activity, serviceName,
 * service and item from here. Only failure logs, using serviceId and the item's source URL.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlapCallback;

final class SocialHelper$19 implements FlapCallback {
    final FlipboardActivity activity;
    final String serviceName;
    final String serviceId;
    final ConfigService service;
    final FeedItem item;

    SocialHelper$19(FeedItem item, ConfigService service, FlipboardActivity activity, String serviceName, String serviceId) {
        this.item = item;
        this.service = service;
        this.activity = activity;
        this.serviceName = serviceName;
        this.serviceId = serviceId;
    }

    @Override
    public final void notifySuccess(Object result) {
        SocialHelper.flipboardManager.runOnMainThread(new SocialHelper$19$1(this));
    }

    @Override
    public final void notifyFailure(String message) {
        SocialHelper.log.warn("failed to save item to %s [%s]: %s", this.serviceId, this.item.sourceURL, message);
        SocialHelper.flipboardManager.runOnMainThread(new SocialHelper$19$2(this));
    }
}
