/*
 * Click listener for a comment's avatar that forwards to CommentHolder.onAvatarClick; as a
 * ButterKnife DebouncingOnClickListener, it drops a click that arrives before the main thread has
 * re-enabled clicks after the previous one.
 */
package flipboard.gui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CommentsView$CommentHolder$$ViewBinder$1 extends DebouncingOnClickListener {
    final CommentsView$CommentHolder$$ViewBinder binder;
    final CommentsView.CommentHolder holder;

    CommentsView$CommentHolder$$ViewBinder$1(CommentsView$CommentHolder$$ViewBinder binder, CommentsView.CommentHolder holder) {
        this.binder = binder;
        this.holder = holder;
    }

    public final void doClick(View view) {
        this.holder.onAvatarClick();
    }
}
