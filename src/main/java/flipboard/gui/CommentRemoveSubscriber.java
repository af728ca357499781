/*
 * Receives the comments of a reported author and drops each matching row from the adapter's list,
 * then refreshes the whole list once the stream completes.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.toolbox.rx.SimpleSubscriber;

final class CommentRemoveSubscriber extends SimpleSubscriber {
    final CommentsAdapter adapter;

    CommentRemoveSubscriber(CommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onNext(Object o) {
        Commentary commentary = (Commentary) o;
        int size = adapter.comments.size();
        for (int i = 0; i < size; i++) {
            CommentItem item = adapter.comments.get(i);
            // Matching is by comment id; the caption item is skipped even when its id matches, and
            // the loop stops at the first hit for each comment.
            if (!item.isCaption && item.id != null && item.id.equals(commentary.id)) {
                adapter.comments.remove(i);
                break;
            }
        }
    }

    @Override
    public void onCompleted() {
        adapter.notifyDataSetChanged();
    }
}
