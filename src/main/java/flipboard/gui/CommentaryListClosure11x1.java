/*
 * Handles the positive button of the dialog tied to a comment's overflow menu listener: it reports
 * the comment through CommentaryList.reportComment, which flags it and mutes its author, then
 * removes that author's comment rows from the listener's view group.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;

final class CommentaryListClosure11x1 extends DialogListenerAdapter {
    final CommentaryListClosure11 menuListener;

    CommentaryListClosure11x1(CommentaryListClosure11 menuListener) {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public final void onPositiveClick(DialogFragment fragmentmanager) {
        CommentaryList.reportComment(this.menuListener.commentaryList, this.menuListener.commentaryItem, "reportComment");

        // Remove the reported author's comments from the list
        CommentaryResult.Item item = this.menuListener.commentaryList.item.commentary;
        if (item != null) {
            for (Commentary commentary : item.commentary) {
                // Matches by username only; each row is found through the comment id tag that
                // addCommentItem set on it.
                if ((commentary != null) && (commentary.type.equals("comment")) && (commentary.authorUsername.equals(this.menuListener.commentaryItem.username))) {
                    this.menuListener.viewGroup.removeView(this.menuListener.viewGroup.findViewWithTag(commentary.id));
                }
            }
        }
    }
}
