/*
 * Opens one configured service's settings when its preference is clicked. It passes the service
 * name, its id and the matching account to SettingsFragment.openServiceSettings, and returns true
 * to mark the click handled.
 */
package flipboard.activities;

import android.preference.Preference;

import flipboard.model.ConfigService;
import flipboard.service.Account;

final class ServiceClickListener implements Preference.OnPreferenceClickListener {
    final Account account;
    final ConfigService service;
    final SettingsFragment fragment;

    ServiceClickListener(SettingsFragment fragment, ConfigService configService, Account account) {
        this.fragment = fragment;
        this.service = configService;
        this.account = account;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment.openServiceSettings(this.fragment.flipboardActivity, this.service.getName(), this.service.id, this.account);
        return true;
    }
}
