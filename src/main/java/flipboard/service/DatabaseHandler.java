package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.util.HashMap;

/**
 * Base class for table helpers. Subclasses set tableName and database. One shared cursor serves
 * the column getters.
 */
public abstract class DatabaseHandler {

    /**
     * Work on the database that needs no table helper, written as a lambda.
     */
    public interface Transaction {
        void run(SQLiteDatabase db);
    }

    protected String tableName;

    protected SQLiteDatabase database;

    public abstract void initTables();

    protected final int insertRow(ContentValues values) {
        long rowId = this.database.insert(this.tableName, null, values);
        if (rowId < 0) {
            Log.main.error("FAILED TO INSERT ROW: table=%s, values=%s", this.tableName, values);
        }
        // SQLite row ids are longs, and values above int range are rejected instead of being
        // truncated. A failed insert returns -1 after it is logged.
        if (rowId > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(Format.format("row id too larger for int: %d", rowId));
        }
        return (int) rowId;
    }

    /**
     * Column indexes are cached by name and never reset. A later cursor with a different column
     * order would get stale indexes.
     */
    private HashMap<String, Integer> columnIndexCache;

    /**
     * Cursor is stored here when reading is done in a query/moveToNext loop.
     */
    public Cursor cursor;

    /**
     * Runs a raw query and keeps its cursor for reading with getString/getInt/getBlob.
     */
    public final void execRawQuery(String sql, String... selectionArgs) {
        Cursor cursor = this.database.rawQuery(sql, selectionArgs);
        setCursor(cursor);
    }

    protected final boolean tableExists(String tableName) {
        Cursor cursor = this.database
                .rawQuery(
                        "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                        new String[]{tableName});
        // The cursor is closed right after counting, so nothing leaks into the shared cursor
        // field.
        boolean hasTable = cursor.getCount() > 0;
        cursor.close();
        return hasTable;
    }

    private int getColumnIndex(String columnName) {
        if (this.columnIndexCache == null) {
            // Load factor 2 lets about 20 columns fit before the table is resized.
            this.columnIndexCache = new HashMap<String, Integer>(10, 2f);
        }

        Integer columnIndex = this.columnIndexCache.get(columnName);
        if (columnIndex == null) {
            columnIndex = this.cursor.getColumnIndexOrThrow(columnName);
            this.columnIndexCache.put(columnName, columnIndex);
        }

        return columnIndex;
    }

    /**
     * Called when reading from adapter cursor.
     */
    public final String getString(String field) {
        int index = getColumnIndex(field);
        // SQL NULL maps to null for strings and blobs, and to 0 for ints.
        return !this.cursor.isNull(index) ? this.cursor.getString(index) : null;
    }

    /**
     * Called when reading from adapter cursor.
     */
    public final int getInt(String field) {
        int index = getColumnIndex(field);
        return !this.cursor.isNull(index) ? this.cursor.getInt(index) : 0;
    }

    /**
     * Called when reading from adapter cursor.
     */
    public final byte[] getBlob(String field) {
        int index = getColumnIndex(field);
        return !this.cursor.isNull(index) ? this.cursor.getBlob(index) : null;
    }

    /**
     * Returns true if exactly one row was updated.
     */
    protected final boolean updateRows(ContentValues values, String rowCondition, String[] whereArgs) {
        int numRows = this.database.update(this.tableName, values, rowCondition, whereArgs);
        // Updating zero rows or more than one row both count as failure, but neither is logged.
        return numRows == 1;
    }

    /**
     * Returns true if exactly one row was deleted; otherwise logs an error and returns false.
     */
    protected final boolean deleteRow(String rowCondition, String[] whereArgs) {
        int numRows = this.database.delete(this.tableName, rowCondition, whereArgs);
        if (numRows != 1) {
            Log.main.error("FAILED TO DELETE ROW: table=%s, where=%s", this.tableName, rowCondition);
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Deletes multiple rows. Returns number of rows deleted.
     */
    protected final int deleteRows(String rowCondition, String[] whereArgs) {
        return this.database.delete(this.tableName, rowCondition, whereArgs);
    }

    final void closeCursor() {
        if (this.cursor != null) {
            this.cursor.close();
            setCursor(null);
        }
    }

    /**
     * Replacing a live cursor throws in debug builds and is only logged otherwise. Passing null,
     * as closeCursor does, is always allowed.
     */
    private void setCursor(Cursor cursor) {
        if (this.cursor != null && cursor != null) {
            if (FlipboardManager.instance.isDebug) {
                throw new RuntimeException("DatabaseHandler with existing cursor will have cursor overwritten");
            }
            else {
                Log.main.severe("DatabaseHandler with existing cursor will have cursor overwritten");
            }
        }
        this.cursor = cursor;
    }
}
