/*
 * Stores the widget refresh interval chosen in the settings dialog as milliseconds under
 * "widget_updates". A positive interval is also passed to the widget manager. The preference
 * summary is then refreshed, and when the fragment has a pending dialog the activity ends with
 * RESULT_OK.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import flipboard.widget.FlipboardWidgetManager;

/**
* Handles selection in the widget update settings dialog.
*/
final class WidgetUpdateIntervalListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;
    final SharedPreferences preferences;
    final FlipboardWidgetManager widgetManager;

    WidgetUpdateIntervalListener(SettingsFragment fragment, SharedPreferences preferences, FlipboardWidgetManager widgetManager) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.widgetManager = widgetManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int millis;
        switch (which) {
            case 0:
            // Row 0 and any unexpected index both fall here, storing 0.
            default:
                millis = 0;
                break;
            case 1:
                // hourly
                millis = (int)DateUtils.HOUR_IN_MILLIS;
                break;
            case 2:
                // twice per day
                millis = 43200000;
                break;
        }
        // The preference is written even when it is 0.
        preferences.edit().putInt("widget_updates", millis).apply();
        // For 0 the manager is not called, so any interval it already runs with is left untouched
        // here.
        if (millis > 0) {
            widgetManager.setUpdateInterval(millis);
        }
        SettingsFragment.refreshSummaryByKey(fragment, "pref_widget_updates");
        if (fragment.hasPendingDialog) {
            fragment.flipboardActivity.setResult(Activity.RESULT_OK);
            fragment.flipboardActivity.finish();
        }
    }
}
