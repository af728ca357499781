/*
 * Toolbar menu handler for a popover. Only the menu_humanoid entry is handled: it shows user
 * options for the commentary section's link, using the list's activity, section and item plus the
 * popover itself.
 */
package flipboard.gui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.util.SocialHelper;

final class CommentaryListClosure5 implements Toolbar.OnMenuItemClickListener {
    final CommentarySection commentarySection;
    final PopoverWindow popoverWindow;
    final CommentaryList commentaryList;

    CommentaryListClosure5(CommentaryList commentaryList, CommentarySection commentarySection, PopoverWindow popoverWindow) {
        this.commentaryList = commentaryList;
        this.commentarySection = commentarySection;
        this.popoverWindow = popoverWindow;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_humanoid) {
            // Returning false leaves any other item unconsumed for other handlers.
            return false;
        }
        SocialHelper.showUserOptions(this.commentaryList.activity, this.commentaryList.section, this.commentarySection.sectionLink, this.commentaryList.item, this.popoverWindow);
        return true;
    }
}
