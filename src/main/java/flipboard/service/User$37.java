/*
 * Deletes the sections row whose id equals the given section's numericId; if that id matches no
 * row, nothing is deleted.
 */
package flipboard.service;

final class User$37 extends DatabaseHandler {
    final Section section;
    final User user;

    User$37(User user, Section section) {
        super();
        this.user = user;
        this.section = section;
    }

    @Override
    final public void initTables() {
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(this.section.numericId);
        this.deleteRow("id = ?", whereArgs);
    }
}
