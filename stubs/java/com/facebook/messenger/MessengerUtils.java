/*
 * Stand-in for the Facebook Messenger share SDK (com.facebook.messenger; a host service):
 * finds Messenger on the device and the share protocol versions it offers.
 */
package com.facebook.messenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public final class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";
    private static final Uri VERSIONS_URI = Uri.parse("content://com.facebook.orca.provider.MessengerPlatformProvider/versions");

    private MessengerUtils() {
    }

    public static boolean isMessengerAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMessengerInPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }

    /** The protocol versions Messenger's provider lists; empty when it lists none. */
    public static Set<Integer> getAllAvailableProtocolVersions(Context context) {
        Set<Integer> versions = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(VERSIONS_URI, new String[] {"version"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    versions.add(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }
        return versions;
    }
}
