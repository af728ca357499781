/*
 * Receives the sorted list of new comments on the main thread, passes the ones by authors who are
 * not muted on to the adapter, notifies the RecyclerView, then performs the single scroll
 * requested through pendingScroll.
 */
package flipboard.gui;

import flipboard.model.UserState;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.List;

final class CommentsView$5 implements rx.functions.Action1 {
    final CommentsView view;

    CommentsView$5(CommentsView view) {
        this.view = view;
    }

    public final void call(Object obj) {
        List list = (List) obj;
        CommentsAdapter commentsAdapter = this.view.adapter;
        // The count is read before anything is added, so the insertion notice starts where the new
        // rows begin.
        int itemCount = commentsAdapter.getItemCount();
        // Muted authors are copied from the current user's state only while the adapter has none;
        // if the state or its data is missing, the field stays null and the lookup repeats on the
        // next call.
        if (commentsAdapter.mutedAuthors == null) {
            UserState.State state = FlipboardManager.instance.currentUser.getUserStateCopy().state;
            if (state != null && state.data != null && state.data.mutedAuthors != null) {
                commentsAdapter.mutedAuthors = state.data.mutedAuthors;
            }
        }
        // No scheduler is involved, so this chain runs to the end on the current thread before the
        // notifications below.
        rx.Observable.from(list).filter(new MutedAuthorFilter(commentsAdapter)).doOnNext(new CommentLoadAction(commentsAdapter)).subscribe(new SimpleSubscriber());
        commentsAdapter.notifyItemRangeInserted(itemCount, commentsAdapter.comments.size());
        commentsAdapter.notifyItemChanged(0);
        // size - 1 equals comments.size(); for example, 4 comments scroll to position 4.
        int size = commentsAdapter.comments.size() + 1;
        if (this.view.pendingScroll) {
            CommentsView.clearPendingScroll(this.view);
            this.view.layoutManager.scrollToPosition(size - 1);
        }
    }
}
