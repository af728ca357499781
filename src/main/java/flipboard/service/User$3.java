/*
 * Writes only the syncNeeded column (lastSyncTime in whole seconds) into the user's userstate row.
 * Unlike User$13 it never inserts, so a missing row stays missing, and the update result is
 * ignored.
 */
package flipboard.service;

import android.content.ContentValues;

final class User$3 extends DatabaseHandler {
    final User user;
    
    User$3(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void initTables() {
        ContentValues values = new ContentValues();
        values.put("syncNeeded", Long.valueOf(this.user.lastSyncTime / (long)1000));
        String[] whereArgs = new String[1];
        whereArgs[0] = this.user.userId;
        this.updateRows(values, "uid = ?", whereArgs);
    }
}
