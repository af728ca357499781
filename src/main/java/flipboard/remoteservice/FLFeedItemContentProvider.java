/*
 * Content provider that lets another app read the feed items of a library section as a cursor of
 * string columns. query checks four selection arguments (category id, language, country, content
 * type), maps them to a section id through LibraryItemUrlHandler, and hands the scan to a
 * transaction handler that fills the returned cursor. Writes are accepted but do nothing: delete
 * and update report zero rows, and insert echoes the URI back.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.Locale;

public class FLFeedItemContentProvider extends ContentProvider {
    public static final Log log = Log.get("Content provider");

    /**
     * Three authorities match the feeditems path, and only the main authority also accepts a
     * numeric id.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int ITEMS = 1;
    private static final int ITEMS_ID = 2;

    static {
        uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems", ITEMS);
        uriMatcher.addURI("flipboard.remoteservice.feeds.china", "feeditems", ITEMS);
        uriMatcher.addURI("flipboard.remoteservice.feeds.debug", "feeditems", ITEMS);
        uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems/#", ITEMS_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives the dir type for the item list and the item type for a single id; any other URI
        // throws.
        switch (uriMatcher.match(uri)) {
        case ITEMS:
            return "vnd.android.cursor.dir/vnd.flipboard.feeditems";
        case ITEMS_ID:
            return "vnd.android.cursor.item/vnd.flipboard.feeditems";
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, final String[] selectionArgs, String sortOrder) {
        // These eight columns are the contract with callers, and addRow in the handler writes its
        // values in this order.
        String[] columns = { "_id", "title", "text", "author", "type", "sourceurl", "pagekey", "time" };
        final MatrixCursor cursor = new MatrixCursor(columns);

        String sql = null;

        switch (uriMatcher.match(uri)) {
        case ITEMS:
            // A single table scan; the handler filters rows by descriptor in code rather than in
            // SQL.
            sql = "SELECT items, descriptor FROM sections";
            break;
        // An id URI leaves sql null, so after validation it returns an empty cursor.
        case ITEMS_ID:
            break;
        default:
            throw new IllegalArgumentException("Unknown URI");
        }
        // Missing or wrongly sized arguments return an empty cursor rather than throwing, so
        // callers see zero rows. projection, selection and sortOrder are not used.
        if (selectionArgs == null || selectionArgs.length != 4 || selectionArgs[0] == null || selectionArgs[1] == null
                || selectionArgs[2] == null || selectionArgs[3] == null) {
            log.error("Invalid selection parameters - selection parameters are required");
            return cursor;
        }
        // The argument order is fixed: 0 is the category id, 1 the language, 2 the country and 3
        // the content type name.
        final String categoryId = selectionArgs[0];
        final String locale = selectionArgs[1];
        final String region = selectionArgs[2];

        FLFeedItemContentProvider.ContentType contentType;
        try {
            // The name must be exactly TEXT or AUDIO, because valueOf is case-sensitive; text, for
            // example, yields an empty cursor.
            contentType = FLFeedItemContentProvider.ContentType.valueOf(selectionArgs[3]);
        } catch (IllegalArgumentException e) {
            Log.main.warn("%-e", e);
            return cursor;
        }

        Locale l = null;
        try {
            // Language and country are combined, so en and US give en_US.
            l = new Locale(locale, region);
        } catch (Exception e) {
            Log.main.warn("%-e", e);
            return cursor;
        }

        // A null section id leaves the cursor empty.
        String sectionId = LibraryItemUrlHandler.getSectionIdForLibrary(categoryId, l, contentType);

        if (sectionId != null && sql != null) {
            // The handler scans the sections table inside a transaction and adds its rows to this
            // cursor.
            FlipboardManager.instance.runInTransaction("sections", new FLFeedItemContentProvider$1(this, sql, sectionId, contentType, cursor));
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The kind of items a partner app asks for; its name is the contentType that it sends. */
    public enum ContentType {
        TEXT, AUDIO
    }
}
