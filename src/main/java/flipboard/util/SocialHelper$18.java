/*
 * Dialog listener that asks the user to log in to a service before a like. The cancel and neutral
 * handlers are empty, so they never notify the LikeListener. The positive button opens
 * ServiceLoginActivity with request code 0, and SocialHelper$18$1 reports the result to the
 * listener.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.ConfigService;

final class SocialHelper$18 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final LikeListener listener;
    final ConfigService service;

    SocialHelper$18(FlipboardActivity activity, ConfigService service, LikeListener listener) {
        this.activity = activity;
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogFragment dialog) {
    }

    @Override
    public final void onNeutralClick(DialogFragment dialog) {
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction");
        this.activity.startActivityForResultWithCallback(intent, 0, new SocialHelper$18$1(this));
    }
}
