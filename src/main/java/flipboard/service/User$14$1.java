/*
 * Deletes the one sections row whose id equals the given section's numericId; User$14 uses it for
 * library sections left unused for too long.
 */
package flipboard.service;

final class User$14$1 extends DatabaseHandler {
    final User$14 parent;
    final Section section;
    
    User$14$1(User$14 parent, Section section) {
        super();
        this.parent = parent;
        this.section = section;
    }
    
    @Override
    public final void initTables() {
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(this.section.numericId);
        this.deleteRow("id = ?", whereArgs);
    }
}
