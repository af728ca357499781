/*
 * Hides the loading indicator; onCommentaryChanged runs it when its pipeline terminates, by
 * completion or by error.
 */
package flipboard.gui;

import android.view.View;

final class CommentsView$4 implements rx.functions.Action0 {
    final CommentsView view;

    CommentsView$4(CommentsView view) {
        this.view = view;
    }

    public final void call() {
        this.view.loadingIndicator.setVisibility(View.GONE);
    }
}
