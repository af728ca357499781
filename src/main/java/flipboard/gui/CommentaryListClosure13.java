/*
 * Receives the result of a comment removal request. On error it shows a failure toast, and on
 * completion it drops the comment from the item. Both paths act only while the list is still
 * attached, so a late result after detach changes nothing on screen.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;

final class CommentaryListClosure13 extends SimpleSubscriber<FlapObjectResult<FLObject>> {
    final CommentaryItem commentaryItem;
    final CommentaryList commentaryList;

    CommentaryListClosure13(CommentaryList commentaryList, CommentaryItem commentaryItem) {
        this.commentaryList = commentaryList;
        this.commentaryItem = commentaryItem;
    }

    @Override
    public final void onError(Throwable th) {
        if (this.commentaryList.attached) {
            // The short error-title format is filled with the remove button's label, so the toast
            // names the failed action.
            String format = this.commentaryList.activity.getString(R.string.social_error_short_title_format);
            String action = this.commentaryList.activity.getString(R.string.remove_button);
            this.commentaryList.activity.getToast().showWithIcon(R.drawable.progress_fail, Format.format(format, action));
        }
    }

    @Override
    public final void onCompleted() {
        // A null commentary leaves nothing to remove, so the item is left untouched.
        if (this.commentaryList.attached && this.commentaryItem.commentary != null) {
            this.commentaryList.item.removeCommentOnUIThread(this.commentaryItem.commentary);
        }
    }
}
