/*
 * Handles the server reply to uploading a user state. On a successful reply, the uploaded state
 * becomes current, takes the server's revision and is saved, and sync is marked succeeded. An
 * unsuccessful reply is retried through SyncRetryCallback. The failure callback only logs and
 * marks sync failed.
 */
package flipboard.service;

import flipboard.model.UserState;

final class PutStateCallback implements FlapCallback {
    final User user;
    final UserState state;
    PutStateCallback(User user, UserState state) {
        this.user = user;
        this.state = state;
    }

    @Override
    public final void notifySuccess(Object obj) {
        UserState result = (UserState) obj;
        if (result.success) {
            user.userState = state;
            // A state queued while this one was uploading stays pending for the next upload.
            if (user.pendingUserState == state) {
                user.pendingUserState = null;
            }
            User.log.info("put state succeeded: revision %s => %s", user.userState.state.revision, result.revision);
            // The log shows the old and new revisions before the local revision is overwritten
            // with the server's value.
            user.userState.state.revision = result.revision;
            user.saveUserState();
            User.setSyncStatus(user, User.Message.SYNC_SUCCEEDED);
            int sectionCount = user.sections.size();
            // Walks the sections from last to first and sets each one's position to its list
            // index; for three sections, the positions become 2, 1 and 0.
            for (int i = sectionCount - 1; i >= 0; i--) {
                Section section = user.sections.get(i);
                if (section.position != i) {
                    section.position = i;
                }
            }
            return;
        }
        User.log.info("put state failed: %s", result);
        user.retrySync(new SyncRetryCallback(this));
    }

    @Override
    public final void notifyFailure(String s) {
        User.log.info("PutState failure: %s", s);
        User.setSyncStatus(user, User.Message.SYNC_FAILED);
    }
}
