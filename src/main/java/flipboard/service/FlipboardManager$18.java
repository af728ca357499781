/*
 * DatabaseHandler whose initTables step deletes every row for the captured user's id from the
 * handler's table and logs the count.
 */
package flipboard.service;

final class FlipboardManager$18 extends DatabaseHandler {
	@Override
	public final void initTables() {
		// userId is bound as a selection argument for the placeholder rather than spliced into the
		// SQL text.
		int numberOfDeletedRows =
				deleteRows("uid = ?", new String[] { this.user.userId });
		FlipboardManager.log.info("Deleted %d rows for user %s from table %s", Integer.valueOf(numberOfDeletedRows),
				this.user, this.tableName);
	}

	FlipboardManager$18(FlipboardManager manager, User user) {
		this.manager = manager;
		this.user = user;
	}

	final FlipboardManager manager;
	final User user;
}
