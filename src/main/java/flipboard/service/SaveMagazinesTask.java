/*
 * Replaces the user's stored magazines of one kind, contributor or regular. It deletes that kind's
 * rows, then inserts one row per magazine with the magazine as a JSON descriptor. A missing
 * magazines table logs an error and writes nothing.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonUtils;
import flipboard.model.Magazine;

import java.util.List;

final class SaveMagazinesTask extends DatabaseHandler {
    final User user;
    final boolean contributor;
    final List magazines;

    SaveMagazinesTask(User user, boolean contributor, List magazines) {
        this.user = user;
        this.contributor = contributor;
        this.magazines = magazines;
    }

    @Override
    public final void initTables() {
        if (tableExists("magazines")) {
            ContentValues cv;
            // The delete matches contributor as "1" or "0", so saving the regular list leaves
            // contributor rows intact; an empty list just clears that kind.
            deleteRows("uid = ? AND contributor = ?", new String[]{this.user.userId, this.contributor ? "1" : "0"});
            int count = this.magazines.size();
            for (int i = 0; i < count; i++) {
                Magazine magazine = (Magazine) this.magazines.get(i);
                cv = new ContentValues();
                cv.put("uid", this.user.userId);
                cv.put("contributor", Boolean.valueOf(this.contributor));
                cv.put("descriptor", JsonUtils.toJsonBytes(magazine));
                insertRow(cv);
            }
            return;
        }
        User.log.error("Unable to save magazines because table doesn't exist");
    }
}
