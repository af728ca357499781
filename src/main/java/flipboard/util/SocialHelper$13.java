/*
 * Dialog listener that offers a service login before sharing. Only the positive button is handled.
 * It launches ServiceLoginActivity for the service with request code 201. SocialHelper$13$1 then
 * reads activity, section, shareItem and nav from this object once the login returns.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$13 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final String nav;
    final Section section;
    final ConfigService service;
    final FeedItem shareItem;

    SocialHelper$13(FlipboardActivity activity, ConfigService service, Section section, FeedItem shareItem, String nav) {
        this.activity = activity;
        this.service = service;
        this.section = section;
        this.shareItem = shareItem;
        this.nav = nav;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        // Uses the same three extras as the like flow in SocialHelper$1, so both logins carry the
        // social-action origin and have viewSectionAfterSuccess off.
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");
        this.activity.startActivityForResultWithCallback(intent, 201, new SocialHelper$13$1(this));
    }
}
