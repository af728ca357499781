/*
 * Removes the stored order override, then refreshes that preference's summary so the screen stops
 * showing the old value.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class ClearOrderOverrideListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ClearOrderOverrideListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.prefs.edit().remove("order_override").apply();
        SettingsFragment.refreshSummaryByKey(this.fragment, "order_override");
    }
}
