/*
 * Click listener for the comments header's reflips button that forwards the clicked view to
 * HeaderHolder.onClick, which uses the view's id to tell reflips apart from likes.
 */
package flipboard.gui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CommentsView$HeaderHolder$$ViewBinder$2 extends DebouncingOnClickListener {
    final CommentsView$HeaderHolder$$ViewBinder binder;
    final CommentsView.HeaderHolder holder;

    CommentsView$HeaderHolder$$ViewBinder$2(CommentsView$HeaderHolder$$ViewBinder binder, CommentsView.HeaderHolder holder) {
        this.binder = binder;
        this.holder = holder;
    }

    public final void doClick(View view) {
        this.holder.onClick(view);
    }
}
