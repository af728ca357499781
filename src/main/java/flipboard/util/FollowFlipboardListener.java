/*
 * Handles the follow prompt dialog. The positive button sends a request for the user to follow the
 * account id held by the ConfigService. The positive, neutral and cancel outcomes all add the user
 * id to the follow-prompt blacklist in the user's synced state.
 */
package flipboard.util;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.ConfigService;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.AddFollowPromptBlacklistEntryTask;
import flipboard.toolbox.rx.SimpleSubscriber;

final class FollowFlipboardListener extends DialogListenerAdapter {
    final ConfigService service;
    final String userId;

    FollowFlipboardListener(ConfigService service, String userId) {
        this.service = service;
        this.userId = userId;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // Subscribing on the io scheduler runs the request in the background, so updateUserState
        // below runs without waiting for it, and the subscriber takes the result.
        ApiService.getClient().followFlipboard(this.service.flipboardCompanyAccountUserId, this.userId).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new SimpleSubscriber());
        updateUserState();
    }

    @Override
    public final void onCancel(android.support.v4.app.DialogFragment dialog) {
        updateUserState();
    }

    @Override
    public final void onNeutralClick(android.support.v4.app.DialogFragment dialog) {
        updateUserState();
    }

    /**
     * Shared by the positive, neutral and cancel callbacks, so the blacklist entry is added by
     * whichever of them closes the dialog.
     */
    private void updateUserState() {
        User user = FlipboardManager.instance.currentUser;
        // The update is skipped when the user has no userState yet, so nothing is recorded then.
        if (user.userState != null) {
            user.trySyncUserState(new AddFollowPromptBlacklistEntryTask(user, this.userId));
        }
    }
}
