/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * reads a colour attribute from the context's theme.
 */
package com.helpshift.support.util;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static int getColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
