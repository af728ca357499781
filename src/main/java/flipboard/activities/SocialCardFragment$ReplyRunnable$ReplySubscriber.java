/*
 * Receives the server response to a posted reply. A success is logged as a comment usage event,
 * plus an ad comment metric when the item carries ad values, and the commentary list is rebuilt. A
 * failed result that asks for relogin opens the service login screen, and a thrown error shows a
 * dialog whose message depends on whether the device is online.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.service.ActivityDialogs;
import flipboard.service.FLAdManager;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.usage.ActionQueue;

import rx.Observer;

final class SocialCardFragment$ReplyRunnable$ReplySubscriber implements Observer {
    final SocialCardFragment$ReplyRunnable replyRunnable;
    /**
     * Mentions that were sent with the reply; their count is logged as tap_count, so two mentions
     * log 2.
     */
    final FLObject[] mentions;

    SocialCardFragment$ReplyRunnable$ReplySubscriber(SocialCardFragment$ReplyRunnable replyRunnable, FLObject[] mentions) {
        this.replyRunnable = replyRunnable;
        this.mentions = mentions;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        replyRunnable.fragment.log.info("reply failed");
        final FlipboardActivity flipboardActivity = (FlipboardActivity) replyRunnable.fragment.getActivity();
        // The dialog is shown only while the fragment is attached and has an activity; a reply
        // that fails after the user leaves is only logged.
        if (replyRunnable.fragment.attached && flipboardActivity != null) {
            String message;
            String title;
            if (NetworkManager.instance.isOnline()) {
                message = flipboardActivity.getString(R.string.reply_to_error_generic);
                title = flipboardActivity.getString(R.string.social_action_reply_to_error_title);
            } else {
                message = flipboardActivity.getString(R.string.reply_to_error_offline);
                title = flipboardActivity.getString(R.string.social_action_reply_to_error_title);
            }
            ActivityDialogs.showErrorDialog(flipboardActivity, title, message, false);
        }
    }

    @Override
    public void onNext(Object o) {
        FlapObjectResult result = (FlapObjectResult) o;
        if (result.success) {
            ActionQueue.createItemEvent(UsageEvent$EventCategory.item, UsageEvent$EventAction.comment,
                    replyRunnable.fragment.section, replyRunnable.fragment.primaryItem, replyRunnable.fragment.primaryItem.service)
                    .set(UsageEvent$CommonEventData.tap_count, mentions.length).submit();
            AdNativeImpressionValues values = replyRunnable.fragment.secondaryItem.getAdMetricValues();
            if (values != null) {
                FLAdManager.logAdEvent(values.comment);
            }
            replyRunnable.fragment.log.info("Reply successful");
            // Reloads the list from primaryItem, which already holds the comment that
            // ReplyRunnable added locally.
            replyRunnable.fragment.commentaryList.initCommentary(replyRunnable.fragment.section, replyRunnable.fragment.service, replyRunnable.fragment.primaryItem);
        } else {
            // An unsuccessful result without the relogin action is dropped silently.
            if (result.result != null && "relogin".equals(((FLObject) result.result).get("action"))) {
                Intent intent = new Intent(replyRunnable.fragment.getActivity(), ServiceLoginActivity.class);
                intent.putExtra("service", replyRunnable.fragment.service.getService());
                intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                replyRunnable.fragment.startActivity(intent);
            }
        }
    }
}
