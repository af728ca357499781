/*
 * Loads the user's stored magazines into two lists supplied by the caller, split by the
 * contributor column. When the magazines table is missing, nothing is loaded and an error is
 * logged.
 */
package flipboard.service;

import flipboard.model.Magazine;

import java.util.List;

final class LoadMagazinesTask extends DatabaseHandler {
    final User user;
    final List contributorList;
    final List magazineList;

    LoadMagazinesTask(User user, List contributorList, List magazineList) {
        this.user = user;
        this.contributorList = contributorList;
        this.magazineList = magazineList;
    }

    @Override
    public final void initTables() {
        if (tableExists("magazines")) {
            // Ordering by contributor and then id reads the non-contributor rows first and keeps
            // each list in id order.
            execRawQuery("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", user.userId);
            while (cursor.moveToNext()) {
                Magazine item = Magazine.magazineFromDatabaseHandler(this);
                // Only a value of exactly 1 counts as contributor; any other value goes to
                // magazineList.
                if (getInt("contributor") == 1) {
                    contributorList.add(item);
                } else {
                    magazineList.add(item);
                }
            }
        } else {
            User.log.error("Unable to load magazines because table doesn't exist");
        }
    }
}
