/*
 * Reads the user's ACCOUNTS rows and puts one Account per row into accountsByService; a row with a
 * repeated unique key replaces the earlier one.
 */
package flipboard.service;

final class LoadAccountsTask extends DatabaseHandler {
    final User user;

    LoadAccountsTask(User user) {
        this.user = user;
    }

    @Override
    public final void initTables() {
        execRawQuery("SELECT * FROM ACCOUNTS where uid = ?", user.userId);
        while (cursor.moveToNext()) {
            Account acct = new Account(this);
            user.accountsByService.put(acct.getUniqueKey(), acct);
        }
    }
}
