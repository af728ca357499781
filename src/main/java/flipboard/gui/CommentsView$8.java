/*
 * Expands a FeedItem into an Observable that emits each entry of its commentary list;
 * CommentsView$9 removes items with null commentary beforehand.
 */
package flipboard.gui;

import flipboard.model.FeedItem;

final class CommentsView$8 implements rx.functions.Func1 {
    final CommentsView view;

    CommentsView$8(CommentsView view) {
        this.view = view;
    }

    public final Object call(Object obj) {
        return rx.Observable.from(((FeedItem) obj).commentary.commentary);
    }
}
