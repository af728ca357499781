/*
 * Confirm handler for the remove dialog: the positive button starts the server-side removal of the
 * options listener's current item.
 */
package flipboard.gui;

import flipboard.gui.dialog.DialogListenerAdapter;

final class RemoveCommentListener extends DialogListenerAdapter {
    final CommentOptionsListener parent;

    RemoveCommentListener(CommentOptionsListener parent) {
        this.parent = parent;
    }

    @Override
    public void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        CommentsAdapter.removeComment(parent.adapter, parent.activity, parent.holder.item);
    }
}
