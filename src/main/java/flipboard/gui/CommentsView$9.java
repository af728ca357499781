/*
 * Lets a FeedItem through only when its commentary is non-null, which CommentsView$8 relies on
 * when it dereferences that commentary.
 */
package flipboard.gui;

import flipboard.model.FeedItem;

final class CommentsView$9 implements rx.functions.Func1 {
    final CommentsView view;

    CommentsView$9(CommentsView view) {
        this.view = view;
    }

    public final Object call(Object obj) {
        return Boolean.valueOf(((FeedItem) obj).commentary != null);
    }
}
