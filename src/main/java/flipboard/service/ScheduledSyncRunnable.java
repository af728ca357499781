package flipboard.service;

final class ScheduledSyncRunnable implements Runnable {
    final User user;

    ScheduledSyncRunnable(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        User u;
        // Pending local changes are pushed first; a fetch happens only when there are none.
        if (this.user.pendingUserState != null) {
            u = this.user;
            User.putState(u, this.user.pendingUserState);
        } else if (this.user.userId.equals(this.user.flipboardManager.currentUser.userId)) {
            u = this.user;
            this.user.flipboardManager.fetchUserSyncData(u);
        }
    }
}
