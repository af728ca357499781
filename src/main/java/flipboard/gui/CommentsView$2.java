/*
 * Shows the loading indicator; CommentsView.fetchComments runs it as soon as the comment fetch is
 * subscribed.
 */
package flipboard.gui;

import android.view.View;

final class CommentsView$2 implements rx.functions.Action0 {
    final CommentsView view;

    CommentsView$2(CommentsView view) {
        this.view = view;
    }

    public final void call() {
        this.view.loadingIndicator.setVisibility(View.VISIBLE);
    }
}
