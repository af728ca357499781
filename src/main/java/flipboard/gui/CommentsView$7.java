/*
 * Keeps a commentary only when its type is "comment" and its dateCreated is strictly later than
 * startTime, so an entry exactly at the cutoff is dropped.
 */
package flipboard.gui;

import flipboard.model.Commentary;

final class CommentsView$7 implements rx.functions.Func1 {
    final CommentsView view;
    final long startTime;

    CommentsView$7(CommentsView view, long startTime) {
        this.view = view;
        this.startTime = startTime;
    }

    public final Object call(Object obj) {
        Commentary commentary = (Commentary) obj;
        return Boolean.valueOf("comment".equals(commentary.type) && commentary.dateCreated > this.startTime);
    }
}
