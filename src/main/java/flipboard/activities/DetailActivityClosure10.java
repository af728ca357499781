/*
 * Ad manager observer that acts only on AD_RECEIVED. It logs the ad's minimum page offset and
 * posts DetailActivity$10$1 to the main thread to insert the ad page. Any other message returns
 * without doing anything.
 */
package flipboard.activities;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

final class DetailActivityClosure10 implements Observer {
    final DetailActivity activity;

    DetailActivityClosure10(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNotify(Object target, Object arg, Object data) {
        FLAdManager.Message message = (FLAdManager.Message) arg;
        Ad ad = (Ad) data;
        switch (message) {
            case AD_RECEIVED:
                // For this message the data is cast to an Ad, whose min_pages_before_shown value
                // is logged.
                FLAdManager.log.debugFormat("AD_RECEIVED callback with offset %s", Integer.valueOf(ad.min_pages_before_shown));
                FlipboardManager.instance.runOnMainThread(new DetailActivity$10$1(this));
                return;
            default:
                return;
        }
    }
}
