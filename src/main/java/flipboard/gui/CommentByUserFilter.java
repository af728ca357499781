/*
 * Predicate for an Rx filter that keeps a Commentary only when it is non-null, its type is
 * "comment", and its userid equals the userId given at construction; the result is a boxed
 * Boolean.
 */
package flipboard.gui;

import flipboard.model.Commentary;

final class CommentByUserFilter implements rx.functions.Func1 {
    final CommentsAdapter adapter;
    final String userId;

    CommentByUserFilter(CommentsAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public Object call(Object o) {
        Commentary commentary = (Commentary) o;
        return commentary != null &&
                "comment".equals(commentary.type) &&
                commentary.userid.equals(userId);
    }
}
