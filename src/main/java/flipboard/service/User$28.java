/*
 * Saves a section's current state into its existing row, found by numericId. When the update
 * succeeds it logs the item count and the time since startTime.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonUtils;

final class User$28 extends DatabaseHandler {
    final long startTime;
    final User user;
    final Section section;
    
    User$28(User user, Section section, long startTime) {
        super();
        this.user = user;
        this.section = section;
        this.startTime = startTime;
    }
    
    @Override
    public final void initTables() {
        ContentValues values = new ContentValues();
        values.put("descriptor", JsonUtils.toJsonBytes(this.section.tocSection));
        // tocItem is optional and is stored as null when absent.
        values.put("tocItem", (this.section.tocItem == null) ? null : JsonUtils.toJsonBytes(this.section.tocItem));
        values.put("pos", Integer.valueOf(this.section.position));
        values.put("metaData", JsonUtils.toJsonBytes(this.section.getMeta()));
        // The modified flag is cleared after the metadata is serialized and before the update, so
        // it is false whether or not the row is written.
        this.section.getMeta().modified = false;
        // The other columns are set to null, so only descriptor, tocItem, pos and metaData hold
        // the section's data; User$14 still selects several of them.
        values.put("items", (byte[]) null);
        values.put("sectionId", (byte[]) null);
        values.put("title", (byte[]) null);
        values.put("service", (byte[]) null);
        values.put("image", (byte[]) null);
        values.put("remoteId", (byte[]) null);
        values.put("unreadRemoteId", (byte[]) null);
        values.put("private", (byte[]) null);
        values.put("unreadRemoteId", (byte[]) null);
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(this.section.numericId);
        if (this.updateRows(values, "id = ?", whereArgs)) {
            User.log.info("Saved section %s, %s items: %,d ms", this.section.getTitle(), (this.section.items == null) ? "no" : Integer.valueOf(this.section.items.size()), Long.valueOf(System.currentTimeMillis() - this.startTime));
        }
    }
}
