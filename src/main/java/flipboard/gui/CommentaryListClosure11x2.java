/*
 * Confirms the remove-comment dialog by asking the list to delete the comment that the popup menu
 * listener captured. Only the positive button is overridden, and other dialog events are left to
 * DialogListenerAdapter.
 */
package flipboard.gui;

import flipboard.gui.dialog.DialogListenerAdapter;

final class CommentaryListClosure11x2 extends DialogListenerAdapter {
    final CommentaryListClosure11 menuClickListener;

    CommentaryListClosure11x2(CommentaryListClosure11 menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        CommentaryList.removeComment(this.menuClickListener.commentaryList, this.menuClickListener.commentaryItem);
    }
}
