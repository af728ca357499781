package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.helpshift.Core;
import com.helpshift.support.Support;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.toolbox.usage.UsageEvent;

/**
 * The in-app help and support chat, through the Helpshift support library.
 */
public final class HelpshiftHelper {

    private HelpshiftHelper() {
    }

    public static boolean isHelpshiftEnabled() {
        return true;
    }

    /** Opens the help page at the link, or the help articles when there is no link. */
    public static void openHelp(Activity activity, String link) {
        if (link != null) {
            Intent intent = GenericFragmentActivity.createIntent(activity, activity.getString(R.string.help_button), 17, "help");
            intent.putExtra("extra_help_url", link);
            activity.startActivity(intent);
        } else {
            Support.showFAQs(activity);
        }
    }

    /** Opens a conversation with support. */
    public static void openChat(Activity activity, String navFrom) {
        UsageEvent.create(UsageEvent.EventAction.open_helpshift_chat, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
        Support.showConversation(activity);
    }

    /** Lets support reach the device by push, once it is registered for push messages. */
    public static void notifyGcmRegistered(Context context) {
        Core.registerDeviceToken(context, GCMRegistrar.getRegistrationId(context));
    }

    /** Hands a push message from support to the support library; false for the app's own pushes. */
    public static boolean handlePushMessage(Context context, Intent intent) {
        if ("helpshift".equals(intent.getStringExtra("origin"))) {
            Core.handlePush(context, intent);
            return true;
        }
        return false;
    }
}
