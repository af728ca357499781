/*
 * Callback for the request that removes an item from a magazine. It logs the outcome and leaves
 * the UI work to the main thread: SocialHelper$11$1 runs on success and SocialHelper$11$2 on
 * failure.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;

final class SocialHelper$11 implements FlapCallback {
    final FlipboardActivity activity;
    final FeedItem item;

    SocialHelper$11(FeedItem item, FlipboardActivity activity) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void notifySuccess(Object item) {
        // The result is cast to FLObject only for this log line; a result of another type would
        // throw here.
        SocialHelper.log.debug("item succesfully removed from magazine: %s", (FLObject) item);
        FlipboardManager.instance.runOnMainThread(new SocialHelper$11$1(this));
    }

    @Override
    public final void notifyFailure(String message) {
        SocialHelper.log.debug("failure removing item from magazine: %s", message);
        SocialHelper.flipboardManager.runOnMainThread(new SocialHelper$11$2(this));
    }
}
