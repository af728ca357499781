/*
 * Orders commentaries by dateCreated, oldest first, or newest first when
 * configService.newestCommentsFirst is set.
 */
package flipboard.gui;

import flipboard.model.Commentary;

final class CommentsView$6 implements rx.functions.Func2 {
    final CommentsView view;

    CommentsView$6(CommentsView view) {
        this.view = view;
    }

    public final Object call(Object left, Object right) {
        long difference = ((Commentary) left).dateCreated - ((Commentary) right).dateCreated;
        int order = this.view.configService.newestCommentsFirst ? -1 : 1;
        // The long difference is reduced to its sign rather than cast to int; for example, 200
        // against 100 gives 1, and multiplied by -1 for newest first, 200 comes first.
        return Integer.valueOf((difference > 0 ? 1 : (difference == 0 ? 0 : -1)) * order);
    }
}
