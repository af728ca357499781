/*
 * Deletes the sections row of every Section in the given list, matching each row id to the
 * section's numericId. An empty list deletes nothing, and an id with no row matches nothing.
 */
package flipboard.service;

import java.util.Iterator;
import java.util.List;

final class User$16 extends DatabaseHandler {
    final List list;
    final User user;
    
    User$16(User user, List list) {
        super();
        this.user = user;
        this.list = list;
    }
    
    @Override
    public final void initTables() {
        Iterator iterator = this.list.iterator();
        while(iterator.hasNext()) {
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(((Section)iterator.next()).numericId);
            this.deleteRow("id = ?", whereArgs);
        }
    }
}
