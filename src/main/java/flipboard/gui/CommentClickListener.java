/*
 * Click handler for a comment row that opens the options dialog through
 * CommentsAdapter.showCommentOptions; the holder's item is read only when the click happens, so it
 * follows the holder's latest binding.
 */
package flipboard.gui;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final CommentsView.CommentHolder holder;

    CommentClickListener(CommentsAdapter adapter, CommentsView.CommentHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CommentsAdapter.showCommentOptions(adapter, holder);
    }
}
