/*
 * When a push checkbox is clicked, flips the matching entry in the fragment's notification
 * settings, marks notifications as changed, and submits a subscribe or unsubscribe usage event.
 */
package flipboard.activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import flipboard.toolbox.usage.UsageEvent;

final class PushToggleListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    PushToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
        // The new value inverts the stored setting. If the key has never been stored, the
        // checkbox's state is used as the starting value.
        boolean value = !this.fragment.notificationSettings.getBoolean(checkBoxPreference.getKey(), checkBoxPreference.isChecked());
        this.fragment.notificationSettings.set(checkBoxPreference.getKey(), Boolean.valueOf(value));
        SettingsFragment.markNotificationsChanged(this.fragment);
        // The event type is derived from the preference title
        String type = checkBoxPreference.getTitle().toString().toLowerCase().replaceAll(" ", "_");
        // The action follows the checkbox state, not the stored value. A title of "Breaking News"
        // gives the type "breaking_news".
        UsageEvent.create(checkBoxPreference.isChecked() ? UsageEvent.EventAction.subscribe : UsageEvent.EventAction.unsubscribe,
                UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.type, type)
                .submit();
        // Returning true marks the click as handled.
        return true;
    }
}
