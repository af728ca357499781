/*
 * Toolbar menu handler that opens a detail screen for any menu item whose title hash code is a key
 * in a map of URLs.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.util.FlipboardUtil;

final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    final SectionPageView page;
    final android.support.v4.util.ArrayMap urlsByHash;

    MenuItemClickListener(SectionPageView sectionPageView, android.support.v4.util.ArrayMap urlsByHash) {
        this.page = sectionPageView;
        this.urlsByHash = urlsByHash;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // A null title or an unknown hash returns false, leaving the click unhandled so other
        // handlers can take it. On a match, the mapped URL string opens the detail activity for a
        // result.
        boolean known = menuItem.getTitle() != null && this.urlsByHash.containsKey(menuItem.getTitle().hashCode());
        if (known) {
            FlipboardUtil.openDetailActivityForResult((Activity) this.page.getContext(), (String) this.urlsByHash.get(Integer.valueOf(menuItem.getTitle().hashCode())));
        }
        return known;
    }
}
