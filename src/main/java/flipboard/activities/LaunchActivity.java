/*
 * Entry activity that routes each launch to the next screen and then finishes without a
 * transition. It closes at once when the config asks for this and it is not the task root. On
 * phones it locks portrait unless rotation is allowed, and it records taps that came from the
 * widget. On a first launch it either follows a stored Play Store referral or opens the
 * first-launch flow. Later launches open MainActivity or TOCActivity, depending on the root screen
 * style.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonUtils;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;
import flipboard.util.UrlLinkHandler;
import flipboard.widget.FlipboardWidgetManager;

/**
 * Dummy activity that first intercepts the launch intents and then kicks off the next activity.
 */
public class LaunchActivity extends Activity {
    private FlipboardManager manager = FlipboardManager.instance;

    /**
     * Extra key set to true on the first-launch intent when no valid referral is stored.
     */
    public static String subscribeReferralKey = "subscribe_to_play_store_referral";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the config allows it and another activity already sits below this one in the task,
        // it finishes without starting anything.
        if (FlipboardManager.instance.getConfigSetting().finishLaunchActivityIfTaskAlreadyExist && !isTaskRoot()) {
            finish();
            return;
        }

        if (!FlipboardApplication.instance.isTabletLayout && !manager.preferences.getBoolean("always_allow_rotation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // first check if this was a jump to launch from a widget
        String splash = getIntent().getStringExtra("launch_from");
        if (splash != null) {
            if (splash.equals("widget")) {
                FlipboardWidgetManager.trackWidgetTap(getIntent(), null, null, null);
            }
        }

        if (FlipboardManager.instance.isFirstLaunch()) {
            SharedPreferences preferences = FlipboardManager.instance.preferences;
            String lengthenResponseStr = preferences.getString("key_playstore_flipit_redirect", null);
            LengthenURLResponse response = null;
            // Only a non-empty stored string is parsed; otherwise response stays null for the
            // validity check below.
            if (!TextUtils.isEmpty(lengthenResponseStr)) {
                Log.main.info("LaunchActivity has a playstore referral");
                response = JsonUtils.fromJson(lengthenResponseStr, LengthenURLResponse.class);
            }
            if (UrlLinkHandler.isValidLengthenResponse(response)) {
                Log.main.info("LaunchActivity handling flipit referral");
                UrlLinkHandler.handleLengthenedUrl(this, response.result, "first_launch", null);
                // A referral whose branch share is a gift of Flipboard is kept in preferences; any
                // other referral is removed after it has been handled once.
                if (!UrlLinkHandler.isGiftOfFlipboard(response.result.branch_share)) {
                    preferences.edit().remove("key_playstore_flipit_redirect").apply();
                }
            } else {
                Log.main.info("LaunchActivity - either no or not a valid lengthenURLResponse");
                Intent launchIntent = NavigationHelper.firstLaunchIntent(this);
                // With REORDER_TO_FRONT, an instance of the target already in the task is brought
                // forward instead of a new one being stacked on top.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchIntent.putExtra(subscribeReferralKey, true);
                startActivity(launchIntent);
            }
        } else {
            startActivity(createLaunchIntent(this));
        }
        // Every path that gets this far ends here, with no transition animation and this activity
        // finishing, so it does not stay in the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    public static Intent createLaunchIntent(Context context) {
        // The TAB root style opens MainActivity; any other style opens TOCActivity.
        if (FlipboardManager.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
            return new Intent(context, MainActivity.class);
        } else {
            return new Intent(context, TOCActivity.class);
        }
    }
}
