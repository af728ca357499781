/*
 * Uploads the pending user state if there is one. Otherwise, only when this user is the manager's
 * current user, it fetches sync data from the server instead.
 */
package flipboard.service;

final class ScheduledSyncRunnable implements Runnable {
    final User user;

    ScheduledSyncRunnable(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        if (this.user.pendingUserState != null) {
            User.putState(this.user, this.user.pendingUserState);
        } else if (this.user.userId.equals(this.user.flipboardManager.currentUser.userId)) {
            this.user.flipboardManager.fetchUserSyncData(this.user);
        }
    }
}
