/*
 * Content provider that returns the signed-in user's flipboard account as a single row: screen
 * name, display name, avatar, magazine count, user id, and the account's access and refresh
 * tokens. Each query waits for application init, then returns an empty cursor when there is no
 * manager, no user with an id, or no flipboard account. Writes are accepted but change nothing.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.app.FlipboardApplication;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

public class UserContentProvider extends ContentProvider {
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // query and getType never consult this matcher, so any URI that reaches the provider gets
        // the same row, and getType answers user for every URI.
        sUriMatcher.addURI("flipboard.auth", "user", 1);
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "user";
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
    public Cursor query(Uri uri, String[] columnNames, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = { "username", "displayName", "avatar", "numberOfMagazine", "uid", "accessToken",
                "refreshToken" };
        MatrixCursor res = new MatrixCursor(columns);

        // Waits for application init before reading FlipboardManager.instance, which is still
        // null-checked afterwards.
        FlipboardApplication.waitForInit();
        if (FlipboardManager.instance != null) {
            User user = FlipboardManager.instance.currentUser;
            if (user != null && user.hasUserId()) {
                Account account = user.getAccountByService("flipboard");
                if (account != null) {
                    // The magazine count is the size of getAllMagazines and, like every column, is
                    // sent as a string.
                    int numberOfMagazine = user.getAllMagazines().size();
                    res.addRow(new String[] { account.userService.screenname, account.getName(),
                            account.userService.getProfileImage(), String.valueOf(numberOfMagazine),
                            String.valueOf(user.userId), account.meta.accessToken, account.meta.refreshToken });
                }
            }
        }
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
