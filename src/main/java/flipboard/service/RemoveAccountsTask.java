/*
 * Deletes each given account's row by its accountId, drops it from accountsByService, and
 * announces ACCOUNT_REMOVED for it on the bus and to observers.
 */
package flipboard.service;

import java.util.List;

final class RemoveAccountsTask extends DatabaseHandler {
    final User user;
    final List accounts;

    RemoveAccountsTask(User user, List accounts) {
        this.user = user;
        this.accounts = accounts;
    }

    @Override
    public final void initTables() {
        for (Account acct : (List<Account>) this.accounts) {
            // The id goes in as a string bind argument for the "id = ?" clause.
            String[] stringArray = new String[1];
            stringArray[0] = String.valueOf(acct.accountId);
            User.log.info("removing account: %s", acct);
            deleteRow("id = ?", stringArray);
            this.user.accountsByService.remove(acct.getUniqueKey());
            this.user.messageBus.emit(new UserMessageEvent(User.Message.ACCOUNT_REMOVED, this.user, null, acct));
            this.user.notifyObservers(User.Message.ACCOUNT_REMOVED, acct);
        }
    }
}
