/*
 * Sets the items column to null in every row of this handler's table, since no where clause is
 * given. It warns when no row changes, which includes an empty table.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.util.Log;

final class User$29 extends DatabaseHandler {
    final User user;
    
    User$29(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final void initTables() {
        ContentValues values = new ContentValues();
        values.put("items", (byte[]) null);
        if (this.database.update(this.tableName, values, null, null) <= 0) {
            Log.main.warn("Unable to clear old item storage");
        }
    }
}
