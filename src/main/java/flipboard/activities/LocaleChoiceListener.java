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
    final SettingsFragment settingsActivity;

    LocaleChoiceListener(SettingsFragment appSettingsFragment, String[] choices, String currentValue) {
        this.settingsActivity = appSettingsFragment;
        this.choices = choices;
        this.currentValue = currentValue;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String val = this.choices[which];
        if ("Custom...".equals(val)) {
            dialog.dismiss();
            View inflated = View.inflate(this.settingsActivity.getActivity(), R.layout.basic_edittext_dialog, null);
            FLEditText editText = (FLEditText) inflated.findViewById(R.id.edit_text);
            editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setHint("en_US");
            editText.setText(this.currentValue);
            new AlertBuilder(this.settingsActivity.activity).setTitle("Enter a locale:").setCustomView(inflated).setPositiveButton(R.string.ok_button, new LocaleInputListener(this, editText)).setNegativeButton(R.string.cancel_button, new LocaleCancelListener(this)).show();
            return;
        }
        if ("System Provided".equals(val)) {
            this.settingsActivity.prefs.edit().remove("locale_override").apply();
        } else {
            this.settingsActivity.prefs.edit().putString("locale_override", val).apply();
        }
        SettingsFragment.refreshSummaryByKey(this.settingsActivity, "locale_override");
        this.settingsActivity.showRestartDialog();
    }
}
