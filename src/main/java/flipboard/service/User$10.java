/*
 * Loads the current user's stored state from the first userstate row whose uid matches userId,
 * restoring the parsed UserState and the two timestamps; a missing row leaves the User untouched.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.UserState;

import java.util.Date;

final class User$10 extends DatabaseHandler {
    final User user;
    
    User$10(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void initTables() {
        this.execRawQuery("SELECT * FROM userstate where uid = ?", this.user.userId);
        if (this.cursor.moveToNext()) {
            User.log.info("cursor count: %d", Integer.valueOf(this.cursor.getCount()));
            byte[] state = this.getBlob("state");
            if (state != null) {
                this.user.userState = JsonUtils.fromJson(state, UserState.class);
            }
            // The column holds seconds, so 5 becomes 5000 ms. A positive value means a sync is
            // still pending, so one is started with no completion callback.
            this.user.lastSyncTime = 1000L * this.getInt("syncNeeded");
            if (this.user.lastSyncTime > (long)0) {
                this.user.trySyncUserState(null);
            }
            this.user.lastRefreshTime = 1000L * this.getInt("lastRefresh");
            User.log.info("last refresh: %s", new Date(this.user.lastRefreshTime));
        }
    }
}
