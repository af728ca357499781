/*
 * Hides the loading indicator when given false, the no-commentary result from CommentsView$3; true
 * leaves the indicator showing.
 */
package flipboard.gui;

import android.view.View;

final class CommentsView$1 implements rx.functions.Action1 {
    final CommentsView view;

    CommentsView$1(CommentsView view) {
        this.view = view;
    }

    public final void call(Object obj) {
        if (!((Boolean) obj).booleanValue()) {
            this.view.loadingIndicator.setVisibility(View.GONE);
        }
    }
}
