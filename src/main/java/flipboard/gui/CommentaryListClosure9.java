/*
 * Orders comments by dateCreated, oldest first, reversed when the service's newestCommentsFirst
 * flag is set.
 */
package flipboard.gui;

import flipboard.model.Commentary;

import java.util.Comparator;

final class CommentaryListClosure9 implements Comparator {
    final CommentaryList commentaryList;

    CommentaryListClosure9(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Commentary first = (Commentary) o1;
        Commentary second = (Commentary) o2;
        long difference = first.dateCreated - second.dateCreated;
        // Times 100 against 200 give -100, so -1. With newestCommentsFirst this becomes 1, and the
        // later comment sorts first.
        return (difference > 0 ? 1 : difference == 0 ? 0 : -1) * (this.commentaryList.service.newestCommentsFirst ? -1 : 1);
    }
}
