/*
 * Maps the fetched list of commentary results to a Boolean: true as soon as one item has a
 * non-null, non-empty commentary list, and false for a null list, an empty list or items that all
 * lack commentary.
 */
package flipboard.gui;

import flipboard.model.CommentaryResult;

import java.util.List;

final class CommentsView$3 implements rx.functions.Func1 {
    final CommentsView view;

    CommentsView$3(CommentsView view) {
        this.view = view;
    }

    public final Object call(Object obj) {
        List<CommentaryResult.Item> list = (List) obj;
        if (list != null) {
            for (CommentaryResult.Item item : list) {
                if (item.commentary != null && !item.commentary.isEmpty()) {
                    return Boolean.valueOf(true);
                }
            }
        }
        return Boolean.valueOf(false);
    }
}
