/*
 * Stores the field's text as the order override without trimming, then refreshes its summary. An
 * empty field stores an empty string; ClearOrderOverrideListener removes the key.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.FLEditText;

final class SetOrderOverrideListener implements DialogInterface.OnClickListener {
    final FLEditText editText;
    final SettingsFragment fragment;

    SetOrderOverrideListener(SettingsFragment fragment, FLEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.prefs.edit().putString("order_override", String.valueOf(this.editText.getText())).apply();
        SettingsFragment.refreshSummaryByKey(this.fragment, "order_override");
    }
}
