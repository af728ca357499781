/*
 * Removes the stored ad override, then refreshes that preference's summary so the screen stops
 * showing the old value.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class ClearAdOverrideListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ClearAdOverrideListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.prefs.edit().remove("ad_override").apply();
        SettingsFragment.refreshSummaryByKey(this.fragment, "ad_override");
    }
}
