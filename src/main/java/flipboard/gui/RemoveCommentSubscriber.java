/*
 * Handles the result of a comment removal request. On error it shows a failure toast built from
 * the remove label; on completion it deletes the row from the adapter, announces the removal at
 * the matching adapter position, and asks the comments view to fetch comments again.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;

final class RemoveCommentSubscriber extends SimpleSubscriber<FlapObjectResult<FLObject>> {
    final CommentsAdapter adapter;
    final FlipboardActivity activity;
    final CommentItem item;

    RemoveCommentSubscriber(CommentsAdapter adapter, FlipboardActivity activity, CommentItem item) {
        this.adapter = adapter;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onError(Throwable e) {
        final String format =
                Format.format(
                        activity.getString(R.string.social_error_short_title_format),
                        activity.getString(R.string.remove_button));

        activity.getToast().showWithIcon(R.drawable.progress_fail, format);
    }

    @Override
    public void onCompleted() {
        // The item must still be in the list; its row sits one position below its list index, so
        // index 2 notifies position 3.
        int position = adapter.comments.indexOf(item);
        adapter.comments.remove(position);
        adapter.notifyItemRemoved(position + 1); // +1 for the header

        adapter.commentsView.fetchComments();
    }
}
