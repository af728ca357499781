/*
 * Makes sure a userstate row exists for the current user, inserting one that holds only the uid
 * when the lookup finds none, so later updates by uid have a row to change.
 */
package flipboard.service;

import android.content.ContentValues;

final class User$11 extends DatabaseHandler {
    final User user;
    
    User$11(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void initTables() {
        this.execRawQuery("select uid from userstate where uid = ?", this.user.userId);
        if (!this.cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("uid", this.user.userId);
            this.insertRow(values);
            User.log.info("created userstate for uid=%s", this.user.userId);
        }
    }
}
