/*
 * Timer job that, while the network is online, uploads the pending user state under the user's
 * sync lock.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.UserState;

import java.util.TimerTask;

final class SyncTimerTask extends TimerTask {
    final User user;
    SyncTimerTask(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        if (NetworkManager.instance.isOnline()) {
            synchronized (user.syncLock) {
                // Only the task currently held in scheduledSync proceeds, so a task that a newer
                // schedule replaced does nothing. The schedule is cancelled and the sync time
                // recorded before putState.
                if (this == user.scheduledSync) {
                    User.cancelScheduledSync(user);
                    UserState state = user.pendingUserState;
                    long syncRevision = user.lastSyncTime;
                    User.recordSyncTime(user);
                    user.lastSyncTime = 0L;
                    User.putState(user, state);
                }
            }
        }
    }
}
