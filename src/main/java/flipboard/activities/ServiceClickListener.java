package flipboard.activities;

import android.preference.Preference;

import flipboard.model.ConfigService;
import flipboard.service.Account;

final class ServiceClickListener implements Preference.OnPreferenceClickListener {
    final Account account;
    final ConfigService service;
    final SettingsFragment settingsActivity;

    ServiceClickListener(SettingsFragment appSettingsFragment, ConfigService configService, Account account) {
        this.settingsActivity = appSettingsFragment;
        this.service = configService;
        this.account = account;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment.openServiceSettings(this.settingsActivity.flipboardActivity, this.service.getName(), this.service.id, this.account);
        return true;
    }
}
