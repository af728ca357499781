/*
 * Handles the dialog shown when a like needs a service login. Dismissing or cancelling clears the
 * like on the item. Confirming either sends the user home or opens ServiceLoginActivity for the
 * service. The login result comes back through SocialHelper$1$1, which reads the fields captured
 * here.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$1 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final AdNativeImpressionValues values;
    final Section section;
    final ConfigService service;
    final FeedItem item;
    final boolean liked;

    SocialHelper$1(FeedItem item, ConfigService service, FlipboardActivity activity, Section section, AdNativeImpressionValues values) {
        this.item = item;
        // Always true here, so !liked in the two dismiss handlers is always false and both mark
        // the item unliked.
        this.liked = true;
        this.service = service;
        this.activity = activity;
        this.section = section;
        this.values = values;
    }

    @Override
    public final void onNeutralClick(DialogFragment dialog) {
        this.item.setLiked(!this.liked);
    }

    @Override
    public final void onCancel(DialogFragment dialog) {
        this.item.setLiked(!this.liked);
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        // For the "flipboard" service the login activity is skipped: home opens instead, and the
        // like is left as the caller set it.
        if (this.service.id.equals("flipboard")) {
            NavigationHelper.openHome(this.activity);
            return;
        }
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");
        // Request code 201 is passed along, and SocialHelper$1$1 receives the login outcome.
        this.activity.startActivityForResultWithCallback(intent, 201, new SocialHelper$1$1(this));
    }
}
