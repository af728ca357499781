/*
 * Callback for a share request. On success it logs and submits a share usage event tagged with the
 * nav source. When the service supplies a past-tense title, it also posts SocialHelper$14$1 to the
 * main thread to confirm the share and mark the item. On failure it logs and shows a failure toast
 * whose text follows the service's share action type.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlapCallback;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.ActionQueue;

final class SocialHelper$14 implements FlapCallback {
    final FlipboardActivity activity;
    final FeedItem item;
    final String navFrom;
    final Section section;
    final ConfigService service;

    SocialHelper$14(FeedItem item, Section section, String navFrom, ConfigService service, FlipboardActivity activity) {
        this.item = item;
        this.section = section;
        this.navFrom = navFrom;
        this.service = service;
        this.activity = activity;
    }

    @Override
    public final void notifySuccess(Object result) {
        // %6s pads ids shorter than six characters to width six; longer ids print in full.
        SocialHelper.log.info("successfully shared %6s", this.item.id);
        // Items that are sections are counted under the section category, all others under item.
        ActionQueue.createItemEvent(this.item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.share, this.section, this.item, null).set(UsageEvent.CommonEventData.nav_from, this.navFrom).submit();
        String title = this.service.pastTenseShareAlertTitle();
        // A null title skips both the toast and setShared, so for such services the item is not
        // marked shared locally.
        if (title != null) {
            SocialHelper.flipboardManager.runOnMainThread(new SocialHelper$14$1(this, title));
        }
    }

    @Override
    public final void notifyFailure(String message) {
        SocialHelper.log.warn("failed to share %s: %s", this.item.id, message);
        ConfigService config = this.service;
        // The error title depends on how the service names its share action
        int messageId = R.string.share_error_title;
        // Example: shareActionType "reblog" gives reblog_error_title, while null or an unlisted
        // value such as "like" keeps share_error_title.
        if (config.shareActionType != null) {
            if (config.shareActionType.equals("retweet")) {
                messageId = R.string.retweet_error_title;
            } else if (config.shareActionType.equals("reblog")) {
                messageId = R.string.reblog_error_title;
            } else if (config.shareActionType.equals("repost")) {
                messageId = R.string.repost_error_title;
            }
        }
        ProgressToast.showFailure(this.activity, this.activity.getString(messageId));
    }
}
