/*
 * Hands push notification settings to the user state, which applies them through
 * setPushNotificationSettings.
 */
package flipboard.service;

import flipboard.model.FLObject;

final class SetPushNotificationSettingsTask implements Finishable {
    final User user;
    final FLObject settings;
    SetPushNotificationSettingsTask(User user, FLObject settings) {
        this.user = user;
        this.settings = settings;
    }

    @Override
    public final boolean isFinished() {
        // True means a user state was present and received the settings, not that the settings
        // differed from before.
        boolean saveOccurred = false;
        if (user.userState != null) {
            user.userState.setPushNotificationSettings(settings);
            saveOccurred = true;
        }
        return saveOccurred;
    }
}
