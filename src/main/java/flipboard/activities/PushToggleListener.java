package flipboard.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import flipboard.toolbox.usage.UsageEvent;

final class PushToggleListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settingsActivity;

    PushToggleListener(SettingsFragment appSettingsFragment) {
        this.settingsActivity = appSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
        boolean value = !this.settingsActivity.notificationSettings.getBoolean(checkBoxPreference.getKey(), checkBoxPreference.isChecked());
        this.settingsActivity.notificationSettings.set(checkBoxPreference.getKey(), Boolean.valueOf(value));
        SettingsFragment.markNotificationsChanged(this.settingsActivity);
        // The event type is derived from the preference title
        String type = checkBoxPreference.getTitle().toString().toLowerCase().replaceAll(" ", "_");
        UsageEvent.create(checkBoxPreference.isChecked() ? UsageEvent.EventAction.subscribe : UsageEvent.EventAction.unsubscribe,
                UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.type, type)
                .submit();
        return true;
    }
}
