/*
 * Writes an account to the accounts table and to accountsByService. It updates the existing row
 * found by unique key, or inserts a new one. After a write it clears meta.modified, announces
 * ACCOUNT_ADDED on the bus and to observers, and updates the user's sections for the account. An
 * existing account that is unchanged returns early, with no write and no notifications.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonUtils;

final class SaveAccountTask extends DatabaseHandler {
    final User user;
    final Account account;

    SaveAccountTask(User user, Account account) {
        this.user = user;
        this.account = account;
    }

    @Override
    public final void initTables() {
        ContentValues cv = new ContentValues();
        Account existingAcct = this.user.accountsByService.get(this.account.getUniqueKey());
        cv.put("uid", this.user.userId);
        cv.put("descriptor", JsonUtils.toJsonBytes(this.account.userService));
        // The per-field columns are written as null; the account's userService goes into
        // descriptor as JSON instead.
        cv.put("service", (byte[]) null);
        cv.put("serviceId", (byte[]) null);
        cv.put("name", (byte[]) null);
        cv.put("screenName", (byte[]) null);
        cv.put("email", (byte[]) null);
        cv.put("image", (byte[]) null);
        cv.put("profile", (byte[]) null);
        cv.put("metaData", JsonUtils.toJsonBytes(this.account.meta));
        if (existingAcct != null) {
            // The incoming account takes the stored row id and meta. For example, re-saving an
            // equal account whose meta.modified is false returns here without touching the
            // database or sending ACCOUNT_ADDED.
            this.account.accountId = existingAcct.accountId;
            this.account.meta = existingAcct.meta;
            boolean equals = !this.account.meta.modified && existingAcct.equals(this.account);
            if (equals) {
                return;
            }
            updateRows(cv, "id = ?", new String[]{String.valueOf(existingAcct.accountId)});
            User.log.info("Updated account: %s:%s", this.account.getService(), Integer.valueOf(existingAcct.accountId));
            this.user.accountsByService.put(this.account.getUniqueKey(), this.account);
        } else {
            this.account.accountId = insertRow(cv);
            // The id from insertRow is stored either way; a negative value only skips the debug
            // log, and the account still goes into the map.
            if (this.account.accountId >= 0) {
                User.log.debug("added account: %s", this.account);
            }
            this.user.accountsByService.put(this.account.getUniqueKey(), this.account);
        }
        this.account.meta.modified = false;
        this.user.messageBus.emit(new UserMessageEvent(User.Message.ACCOUNT_ADDED, this.user, null, this.account));
        this.user.notifyObservers(User.Message.ACCOUNT_ADDED, this.account);
        this.user.updateSectionsForAccount(this.account);
    }
}
