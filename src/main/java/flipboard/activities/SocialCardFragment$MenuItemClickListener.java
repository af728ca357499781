/*
 * Routes toolbar menu clicks: the two mute entries open the fragment's mute dialog, either
 * everywhere or for the fragment's section, and the flip action flips rootItem through
 * SocialHelper.
 */
package flipboard.activities;

import android.support.v7.widget.Toolbar$OnMenuItemClickListener;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.util.SocialHelper;

final class SocialCardFragment$MenuItemClickListener implements Toolbar$OnMenuItemClickListener {
    final SocialCardFragment fragment;
    final MenuItem muteEverywhereMenu;
    final MenuItem muteInSectionMenu;
    final FlipboardActivity activity;

    SocialCardFragment$MenuItemClickListener(SocialCardFragment fragment, MenuItem muteEverywhereMenu, MenuItem muteInSectionMenu, FlipboardActivity activity) {
        this.fragment = fragment;
        this.muteEverywhereMenu = muteEverywhereMenu;
        this.muteInSectionMenu = muteInSectionMenu;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        // Mute entries are matched by identity; when muteInSectionMenu is null, its branch never
        // matches.
        if (item == muteEverywhereMenu) {
            fragment.showMuteDialog(null);
        } else if (item == muteInSectionMenu) {
            fragment.showMuteDialog(fragment.section);
        } else if (item.getItemId() == R.id.menu_flip) {
            // In dialog mode, the flip gets the activity's content view and then the dialog
            // closes; otherwise no view is passed and the card stays open.
            if (fragment.isDialog) {
                SocialHelper.flipItem(activity, activity.getContentView(), fragment.section, fragment.rootItem, "social_card");
                fragment.dismiss();
            } else {
                SocialHelper.flipItem(activity, null, fragment.section, fragment.rootItem, "social_card");
            }
        } else {
            // Any other item returns false, reporting the click as not handled here.
            handled = false;
        }
        return handled;
    }
}
