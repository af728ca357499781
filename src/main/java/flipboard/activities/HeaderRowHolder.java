/*
 * Caches the title view of a recycled header row in the category list.
 */
package flipboard.activities;

import flipboard.gui.TextHost;

public final class HeaderRowHolder {
    TextHost title;
}
