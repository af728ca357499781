/*
 * Removes the stored flipmag2 URL, then refreshes that preference's summary so the screen stops
 * showing the old value.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class ClearFlipmag2UrlListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    ClearFlipmag2UrlListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.prefs.edit().remove("flipmag2_url").apply();
        SettingsFragment.refreshSummaryByKey(this.fragment, "flipmag2_url");
    }
}
