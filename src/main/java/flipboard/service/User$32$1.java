/*
 * Writes the pos column for every section in the parent's list, updating the row whose id is the
 * section's numericId and logging each success. A fresh whereArgs array and ContentValues are
 * built per section, and a section with no matching row is skipped silently.
 */
package flipboard.service;

import android.content.ContentValues;

import java.util.List;

final class User$32$1 extends DatabaseHandler {
    final User$32 parent;
    
    User$32$1(User$32 parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public final void initTables() {
        for(Section section : (List<Section>)this.parent.sections) {
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(section.numericId);
            ContentValues values = new ContentValues();
            values.put("pos", Integer.valueOf(section.position));
            if (this.updateRows(values, "id = ?", whereArgs)) {
                User.log.info("set db section pos: %s: %d ", section.getTitle(), Integer.valueOf(section.position));
            }
        }
    }
}
