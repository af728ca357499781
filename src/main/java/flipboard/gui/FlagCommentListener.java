/*
 * Confirm handler for the flag dialog: the positive button reports the options listener's current
 * item, which also mutes that author and drops their rows.
 */
package flipboard.gui;

import flipboard.gui.dialog.DialogListenerAdapter;

final class FlagCommentListener extends DialogListenerAdapter {
    final CommentOptionsListener parent;

    FlagCommentListener(CommentOptionsListener parent) {
        this.parent = parent;
    }

    @Override
    public void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        CommentsAdapter.reportComment(parent.adapter, parent.holder.item);
    }
}
