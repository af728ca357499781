package flipboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's store (users-v6.db): the tables and columns that the table helpers of {@link User}
 * read and write. Each row belongs to a user by its uid; sections, accounts and magazines keep
 * their data as JSON in "descriptor" (and "metaData"), found again by the row id.
 */
final class ContentDatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "users-v6.db";
    static final int DATABASE_VERSION = 1;

    ContentDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sections (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
                + "sectionId TEXT, title TEXT, service TEXT, image TEXT, remoteId TEXT, private INTEGER, "
                + "unreadRemoteId TEXT, descriptor BLOB, tocItem BLOB, items BLOB, pos INTEGER, metaData BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
                + "service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, "
                + "profile TEXT, descriptor BLOB, metaData BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS userstate (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
                + "state BLOB, syncNeeded INTEGER, lastRefresh INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS magazines (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
                + "contributor INTEGER, descriptor BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
