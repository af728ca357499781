/*
 * Handles a pick in the locale chooser by matching the exact label text. "Custom..." replaces the
 * list with a text-entry dialog: OK goes to LocaleInputListener, and Cancel reopens the chooser
 * through LocaleCancelListener. "System Provided" clears the override. Any other label is stored
 * as the override, then the summary is refreshed and a restart is prompted.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.dialog.AlertBuilder;

final class LocaleChoiceListener implements DialogInterface.OnClickListener {
    final String[] choices;
    final String currentValue;
    final SettingsFragment fragment;

    LocaleChoiceListener(SettingsFragment fragment, String[] choices, String currentValue) {
        this.fragment = fragment;
        this.choices = choices;
        this.currentValue = currentValue;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String val = this.choices[which];
        if ("Custom...".equals(val)) {
            // The list is closed before the entry dialog is built. The early return below skips
            // storing, refreshing and the restart prompt, which LocaleInputListener does instead.
            dialog.dismiss();
            View inflated = View.inflate(this.fragment.getActivity(), R.layout.basic_edittext_dialog, null);
            FLEditText editText = (FLEditText) inflated.findViewById(R.id.edit_text);
            editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setHint("en_US");
            // The field starts with the value that was current when the chooser opened. "en_US"
            // appears only as a hint while the field is empty.
            editText.setText(this.currentValue);
            new AlertBuilder(this.fragment.activity).setTitle("Enter a locale:").setCustomView(inflated).setPositiveButton(R.string.ok_button, new LocaleInputListener(this, editText)).setNegativeButton(R.string.cancel_button, new LocaleCancelListener(this)).show();
            return;
        }
        if ("System Provided".equals(val)) {
            this.fragment.prefs.edit().remove("locale_override").apply();
        } else {
            this.fragment.prefs.edit().putString("locale_override", val).apply();
        }
        SettingsFragment.refreshSummaryByKey(this.fragment, "locale_override");
        this.fragment.showRestartDialog();
    }
}
