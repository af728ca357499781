/*
 * Writes the user's lastRefreshTime to the lastRefresh column in whole seconds; for example,
 * 1500999 milliseconds stores 1500, dropping the remainder.
 */
package flipboard.service;

import android.content.ContentValues;

final class UpdateLastRefreshTask extends DatabaseHandler {
    final User user;
    UpdateLastRefreshTask(User user) {
        this.user = user;
    }

    @Override
    public final void initTables() {
        ContentValues cv = new ContentValues();
        cv.put("lastRefresh", Long.valueOf(user.lastRefreshTime / 1000L));
        updateRows(cv, "uid = ?", new String[]{this.user.userId});
    }
}
