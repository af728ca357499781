/*
 * Stand-in for Telescope's TelescopeLayout (com.mattprecious.telescope, not served): only the
 * static cleanUp, which deletes the screenshots the bug-report layout kept on the device.
 */
package com.mattprecious.telescope;

import android.content.Context;

import java.io.File;

public final class TelescopeLayout {

    private static final String SCREENSHOT_FOLDER = "telescope";

    private TelescopeLayout() {
    }

    /** Deletes the folder of saved screenshots, if there is one. */
    public static void cleanUp(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            delete(new File(dir, SCREENSHOT_FOLDER));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
