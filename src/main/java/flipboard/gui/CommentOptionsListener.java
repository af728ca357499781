/*
 * Handles the choice made in a comment's options dialog, mapping the chosen position back to an
 * action through the indices computed by showCommentOptions. Flag and remove open a confirmation
 * dialog whose listener keeps a reference to this object to reach the adapter, holder and
 * activity; block and copy act at once.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.toolbox.DisplayUtil;

final class CommentOptionsListener extends DialogListenerAdapter {
    /**
     * Each index holds a dialog position, or -1 when that option was left out, so no dialog
     * position matches it.
     */
    final int flagIndex;
    final CommentsView.CommentHolder holder;
    final FlipboardActivity activity;
    final int removeIndex;
    final int blockIndex;
    final CommentsAdapter adapter;
    final int copyIndex;

    CommentOptionsListener(CommentsAdapter adapter, int flagIndex, CommentsView.CommentHolder holder, FlipboardActivity activity, int removeIndex, int blockIndex, int copyIndex) {
        this.adapter = adapter;
        this.flagIndex = flagIndex;
        this.holder = holder;
        this.activity = activity;
        this.removeIndex = removeIndex;
        this.blockIndex = blockIndex;
        this.copyIndex = copyIndex;
    }

    @Override
    public void onItemSelected(android.support.v4.app.DialogFragment dialog, int which) {
        // The branches cannot overlap because showCommentOptions gives every present option its
        // own position.
        if (which == flagIndex) {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setTitle(R.string.are_you_sure);
            fragment.setMessage(R.string.report_author_alert_message);
            fragment.setNeutralText(R.string.cancel_button);
            fragment.setPositiveText(R.string.flag_inappropriate);
            fragment.listener = new FlagCommentListener(this);
            fragment.show(activity.getSupportFragmentManager(), "flag_comment");
        } else if (which == removeIndex) {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setTitle(R.string.are_you_sure);
            fragment.setMessage(R.string.remove_comment_alert_message);
            fragment.setPositiveText(R.string.remove_button);
            fragment.setNeutralText(R.string.cancel_button);
            fragment.listener = new RemoveCommentListener(this);
            fragment.show(activity.getSupportFragmentManager(), "remove_comment");
        } else if (which == blockIndex) {
            CommentsAdapter.blockAuthor(adapter, holder.item);
        } else if (which == copyIndex) {
            DisplayUtil.copyToClipboard(adapter.commentsView.getContext(), holder.item.text);
        }
    }
}
