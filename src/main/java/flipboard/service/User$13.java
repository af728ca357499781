/*
 * Saves the current user's state as an upsert: UserState goes in as JSON bytes and lastSyncTime as
 * whole seconds; the row for userId is updated first, and a new row is inserted only when the
 * update reports no success.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonUtils;

final class User$13 extends DatabaseHandler {
    final User user;
    
    User$13(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void initTables() {
        ContentValues values = new ContentValues();
        values.put("state", JsonUtils.toJsonBytes(this.user.userState));
        // Integer division drops the milliseconds, so 5999 ms is stored as 5.
        values.put("syncNeeded", Long.valueOf(this.user.lastSyncTime / (long)1000));
        String[] whereArgs = new String[1];
        whereArgs[0] = this.user.userId;
        if (this.updateRows(values, "uid = ?", whereArgs)) {
            User.log.info("updated user state in db");
        } else {
            values.put("uid", this.user.userId);
            this.insertRow(values);
            User.log.info("inserted user state in db");
        }
    }
}
