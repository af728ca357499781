/*
 * Handles a fetched server user state. It decides whether to call trySyncUserState or to adopt the
 * server's state through syncUserState.
 */
package flipboard.service;

import flipboard.model.UserState;

final class SyncStateFetchCallback implements FlapCallback {
    final User user;
    SyncStateFetchCallback(User user) {
        this.user = user;
    }

    @Override
    public final void notifySuccess(Object obj) {
        UserState result = (UserState) obj;
        if (result.success) {
            // An empty server state calls trySyncUserState only when a local state exists. A
            // server revision below the local one, say 3 against 5, calls it too. An equal or
            // higher revision is passed to syncUserState.
            if (result.empty()) {
                if (this.user.userState != null) {
                    this.user.trySyncUserState(null);
                }
            } else if (result.getRevision() < this.user.getRevision()) {
                this.user.trySyncUserState(null);
            } else {
                this.user.syncUserState(result);
            }
            User.setSyncStatus(this.user, User.Message.SYNC_SUCCEEDED);
            return;
        }
        // An unsuccessful reply goes through notifyFailure with its error message, so it is logged
        // and marked SYNC_FAILED.
        notifyFailure(String.valueOf(result.errormessage));
    }

    @Override
    public final void notifyFailure(String s) {
        User.log.info("GetState failure: %s", s);
        User.setSyncStatus(user, User.Message.SYNC_FAILED);
    }
}
