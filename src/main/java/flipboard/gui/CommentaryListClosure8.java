package flipboard.gui;

import flipboard.model.FeedItem;

import java.util.Comparator;

final class CommentaryListClosure8 implements Comparator {
    final CommentaryList commentaryList;

    CommentaryListClosure8(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        FeedItem feedItem = (FeedItem) obj;
        FeedItem feedItem2 = (FeedItem) obj2;
        long j = feedItem.dateCreated - feedItem2.dateCreated;
        return j > 0 ? -1 : j == 0 ? 0 : 1;
    }
}
