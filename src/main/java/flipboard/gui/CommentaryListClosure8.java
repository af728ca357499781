/*
 * Orders feed items newest first by dateCreated.
 */
package flipboard.gui;

import flipboard.model.FeedItem;

import java.util.Comparator;

final class CommentaryListClosure8 implements Comparator {
    final CommentaryList commentaryList;

    CommentaryListClosure8(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        FeedItem first = (FeedItem) o1;
        FeedItem second = (FeedItem) o2;
        long difference = first.dateCreated - second.dateCreated;
        // The sign of the long difference is mapped to -1, 0 or 1. For example, 200 against 100
        // gives 100, so -1, and the newer item sorts first.
        return difference > 0 ? -1 : difference == 0 ? 0 : 1;
    }
}
