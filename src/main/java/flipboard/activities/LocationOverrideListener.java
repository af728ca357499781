/*
 * Sets or clears the location override in both the preferences and the network manager's live
 * field, then refreshes the summary.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.io.NetworkManager;

final class LocationOverrideListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    LocationOverrideListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The first choice clears the override, any other uses a fixed address
        if (which == 0) {
            this.fragment.prefs.edit().remove("location_override").apply();
            // The preference keeps the choice across launches, and the field applies it to the
            // running instance. Both must always get the same value.
            NetworkManager.instance.locationOverride = null;
        } else {
            // The same literal goes to both places, so changing one without the other leaves them
            // out of step.
            this.fragment.prefs.edit().putString("location_override", "58.14.0.0").apply();
            NetworkManager.instance.locationOverride = "58.14.0.0";
        }
        SettingsFragment.refreshSummaryByKey(this.fragment, "location_override");
    }
}
