/*
 * Handles taps on a comment's popup menu. The flag and remove entries each open a confirmation
 * dialog, and the real action is left to a listener object that the dialog calls. Fields are
 * package-visible so those listener objects can reach the list and the comment item through this
 * instance.
 */
package flipboard.gui;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;

final class CommentaryListClosure11 implements PopupMenu.OnMenuItemClickListener {
    final CommentaryItem commentaryItem;
    final ViewGroup viewGroup;
    final CommentaryList commentaryList;

    CommentaryListClosure11(CommentaryList commentaryList, CommentaryItem commentaryItem, ViewGroup viewGroup) {
        this.commentaryList = commentaryList;
        this.commentaryItem = commentaryItem;
        this.viewGroup = viewGroup;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        SimpleDialogFragment simpleDialogFragment;
        // Each case builds a fresh dialog with the same title and a neutral cancel button, and
        // differs only in message, positive label, listener and fragment tag.
        switch (menuItem.getItemId()) {
            case R.id.menu_comment_flag:
                simpleDialogFragment = new SimpleDialogFragment();
                simpleDialogFragment.setTitle(R.string.are_you_sure);
                simpleDialogFragment.setMessage(R.string.report_author_alert_message);
                simpleDialogFragment.setNeutralText(R.string.cancel_button);
                simpleDialogFragment.setPositiveText(R.string.flag_inappropriate);
                // The listener gets this object, not the fields themselves, so it reads the list
                // and comment through it when the dialog button is pressed.
                simpleDialogFragment.listener = new CommentaryListClosure11x1(this);
                // The tag names the dialog within the activity's support fragment manager.
                simpleDialogFragment.show(this.commentaryList.activity.getSupportFragmentManager(), "flag");
                return true;
            case R.id.menu_comment_remove:
                simpleDialogFragment = new SimpleDialogFragment();
                simpleDialogFragment.setTitle(R.string.are_you_sure);
                simpleDialogFragment.setMessage(R.string.remove_comment_alert_message);
                simpleDialogFragment.setPositiveText(R.string.remove_button);
                simpleDialogFragment.setNeutralText(R.string.cancel_button);
                simpleDialogFragment.listener = new CommentaryListClosure11x2(this);
                simpleDialogFragment.show(this.commentaryList.activity.getSupportFragmentManager(), "remove_comment");
                return true;
            // Returning false leaves any other menu item unconsumed, so Android can pass it on to
            // other handlers.
            default:
                return false;
        }
    }
}
