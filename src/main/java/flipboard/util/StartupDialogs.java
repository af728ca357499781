/*
 * Decides which startup warning dialog, if any, a FlipboardActivity shows, and builds the
 * first-launch and gift dialogs. showFirstLaunchDialogs either shows a one-time smartlink message
 * whose OK schedules the checks after 300 ms, or schedules them directly after 1500 ms. The
 * scheduled check runs on the main thread and shows at most one of the date, China and
 * incompatible-device warnings. Each warning is throttled through shouldShowWarning, whose
 * timestamps and counter live in FlipboardManager preferences. A static flag keeps a second check
 * from being posted and is cleared only when the activity is not resumed at run time.
 */
package flipboard.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

public final class StartupDialogs {
    /**
     * Set when a check is posted and reset only when that check finds the activity not resumed, so
     * after a check has run, later scheduleStartupDialogs calls do nothing.
     */
    static boolean startupCheckScheduled;

    static final class GiftOfFlipboardListener extends DialogListenerAdapter {
        final FlipboardActivity activity;
        /**
         * first holds the Intent started on OK; second is not read by this listener.
         */
        final Pair branchIntentData;

        GiftOfFlipboardListener(Pair pair, FlipboardActivity flipboardActivity) {
            this.branchIntentData = pair;
            this.activity = flipboardActivity;
        }

        @Override
        public final void onPositiveClick(DialogFragment dialog) {
            this.activity.startActivity((Intent) this.branchIntentData.first);
            // The activity is finished after the intent starts, so OK replaces the current screen.
            this.activity.finish();
        }

        @Override
        public final void onCancel(DialogFragment dialog) {
            // Cancelling drops the stored Play Store redirect key.
            FlipboardManager.instance.preferences.edit().remove("key_playstore_flipit_redirect").apply();
        }
    }

    // Allows a warning at most once a week per key and once a day overall; the China warning at most twice in total.
    static boolean shouldShowWarning(String key) {
        boolean show = false;
        long now = System.currentTimeMillis();
        // Timestamps are stored per key as warned_ plus the key, and warned_last covers any
        // warning; a missing value reads as 0, which always passes its check. Example: if the date
        // warning was last shown 3 days ago, 604800000 ms (7 days) has not passed, so the result
        // is false.
        long lastWarned = FlipboardManager.instance.preferences.getLong("warned_" + key, 0L);
        if (lastWarned <= 0L || now >= lastWarned + 604800000L) {
            long lastAnyWarned = FlipboardManager.instance.preferences.getLong("warned_last", 0L);
            if (lastAnyWarned <= 0L || now >= lastAnyWarned + 86400000L) {
                // The China counter is checked and bumped only after both time checks pass; once
                // it reaches 2, false is returned without touching either timestamp.
                if (key.equals("china")) {
                    int displayedCount = FlipboardManager.instance.preferences.getInt("state_not_optimized_for_china_displayed", 0);
                    if (displayedCount >= 2) {
                        return show;
                    }
                    FlipboardManager.instance.preferences.edit().putInt("state_not_optimized_for_china_displayed", displayedCount + 1).apply();
                }
                // Both timestamps are written together, so showing any warning also holds back
                // every other key for a day.
                FlipboardManager.instance.preferences.edit().putLong("warned_last", now)
                        .putLong("warned_" + key, now).apply();
                show = true;
            }
        }
        return show;
    }

    /**
     * Shows the same date warning as the scheduled check, but unthrottled and without touching the
     * warned_ timestamps.
     */
    public static void showDateNotSetDialog(final FlipboardActivity flipboardActivity) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setPositiveText(R.string.ok_button);
        dialog.setMessage(R.string.date_not_set);
        dialog.show(flipboardActivity.getSupportFragmentManager(), "date");
    }

    public static void showFirstLaunchDialogs(final FlipboardActivity flipboardActivity) {
        // The flag is removed before the dialog is shown, so the smartlink message appears at most
        // once each time the flag is set.
        if (FlipboardManager.instance.preferences.getBoolean("show_firstlaunch_smartlink_message", false)) {
            FlipboardManager.instance.preferences.edit().remove("show_firstlaunch_smartlink_message").apply();
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setTitle(R.string.first_launch_get_started_button);
            dialog.setMessage(R.string.first_launch_after_smartlink_message);
            dialog.setPositiveText(R.string.ok_button);
            dialog.cancelableOnTouchOutside = false;
            dialog.listener = new DialogListenerAdapter() {
                @Override
                public final void onPositiveClick(DialogFragment dialogInterface) {
                    super.onPositiveClick(dialogInterface);
                    // Here the startup checks wait for OK, with a shorter delay than the 1500 used
                    // when no message is shown.
                    StartupDialogs.scheduleStartupDialogs(flipboardActivity, 300);
                }
            };
            dialog.show(flipboardActivity.getSupportFragmentManager(), "smartlink_message");
            return;
        }
        scheduleStartupDialogs(flipboardActivity, 1500);
    }

    public static void scheduleStartupDialogs(final FlipboardActivity flipboardActivity, long initialDelay) {
        if (!startupCheckScheduled) {
            startupCheckScheduled = true;
            FlipboardManager.instance.postDelayedToMain(initialDelay, new Runnable() {
                @Override
                public final void run() {
                    SimpleDialogFragment dialog;
                    String message;
                    String downloadUrl;
                    // An activity that is not resumed gets no dialog, and the flag is cleared so a
                    // later call can schedule again.
                    if (!flipboardActivity.resumed) {
                        StartupDialogs.startupCheckScheduled = false;
                    } else if (!FlipboardApplication.instance.isAfterBuildTime() && StartupDialogs.shouldShowWarning("date")) {
                        dialog = new SimpleDialogFragment();
                        dialog.setPositiveText(R.string.ok_button);
                        dialog.setMessage(R.string.date_not_set);
                        dialog.show(flipboardActivity.getSupportFragmentManager(), "date");
                    } else if (!FlipboardManager.isChinaBuild && FlipboardManager.instance.isChinaLocale() && StartupDialogs.shouldShowWarning("china")) {
                        SimpleDialogFragment chinaDialog = new SimpleDialogFragment();
                        message = flipboardActivity.getResources().getString(R.string.not_optimized_for_china);
                        downloadUrl = FlipboardManager.instance.getConfigSetting().AppDownloadURLChina;
                        // With a China download URL configured, the message gains a download hint,
                        // OK opens that URL with ACTION_VIEW, and a neutral cancel is added;
                        // otherwise it is a plain OK dialog.
                        if (downloadUrl != null) {
                            message = new StringBuilder(String.valueOf(message)).append(" ").append(flipboardActivity.getResources().getString(R.string.not_optimized_for_china_download_message)).toString();
                            chinaDialog.positiveText = flipboardActivity.getString(R.string.not_optimized_for_china_download_button);
                            chinaDialog.listener = new DialogListenerAdapter() {
                                @Override
                                public final void onPositiveClick(DialogFragment dialogInterface) {
                                    super.onPositiveClick(dialogInterface);
                                    flipboardActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadUrl)));
                                }
                            };
                            chinaDialog.setNeutralText(R.string.cancel_button);
                        } else {
                            chinaDialog.setPositiveText(R.string.ok_button);
                        }
                        chinaDialog.message = message;
                        chinaDialog.show(flipboardActivity.getSupportFragmentManager(), "china");
                    } else if (!FlipboardApplication.instance.isDeviceCapable && StartupDialogs.shouldShowWarning("compat")) {
                        dialog = new SimpleDialogFragment();
                        dialog.setPositiveText(R.string.ok_button);
                        dialog.setMessage(R.string.incompatible_device);
                        dialog.show(flipboardActivity.getSupportFragmentManager(), "incompatible");
                    }
                }
            });
        }
    }

    /**
     * Returns null unless the lengthen response is valid and yields a gift pair, and stores the
     * gift object on FlipboardManager as a side effect. The dialog is built but not shown, so the
     * caller must show it.
     */
    public static SimpleDialogFragment createGiftOfFlipboardDialog(final FlipboardActivity flipboardActivity, LengthenURLResponse lengthenURLResponse) {
        SimpleDialogFragment simpleDialogFragment = null;
        if (UrlLinkHandler.isValidLengthenResponse(lengthenURLResponse)) {
            Pair gift = UrlLinkHandler.receiveGiftOfFlipboard(flipboardActivity, lengthenURLResponse.result.branch_share, "first_launch");
            if (gift != null) {
                FlipboardManager.instance.giftOfFlipboard = (GiftOfFlipboardObject) gift.second;
                simpleDialogFragment = new SimpleDialogFragment();
                // Formats the gift's original section title into the cover-title string.
                String title = Format.format(flipboardActivity.getString(R.string.receive_gift_of_flipboard_cover_title), new Object[]{((GiftOfFlipboardObject) gift.second).original.sectionTitle});
                simpleDialogFragment.cancelableOnTouchOutside = false;
                simpleDialogFragment.title = title;
                simpleDialogFragment.setMessage(R.string.receive_gift_of_flipboard_cover_description);
                simpleDialogFragment.setPositiveText(R.string.ok_button);
                simpleDialogFragment.listener = new GiftOfFlipboardListener(gift, flipboardActivity);
            }
        }
        return simpleDialogFragment;
    }
}
