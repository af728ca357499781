/*
 * Moves every in-memory section of the user to a new uid by updating the uid column of the row
 * whose id is the section's numericId. One whereArgs array is refilled on each pass, and a failed
 * update only logs a warning before moving on.
 */
package flipboard.service;

import android.content.ContentValues;

final class User$23 extends DatabaseHandler {
    final String uid;
    final User user;
    
    User$23(User user, String uid) {
        super();
        this.user = user;
        this.uid = uid;
    }
    
    @Override
    public final void initTables() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        String[] whereArgs = new String[1];
        for (Section section : this.user.sections) {
            whereArgs[0] = String.valueOf(section.numericId);
            if (this.updateRows(values, "id = ?", whereArgs)) {
                User.log.info("update user for section %s", section.getTitle());
                continue;
            }
            User.log.warn("failed to update section uid: %s", this.uid);
        }
    }
}
