package flipboard.gui;

import flipboard.model.Commentary;

import java.util.Comparator;

final class CommentaryListClosure9 implements Comparator {
    final CommentaryList commentaryList;

    CommentaryListClosure9(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Commentary commentary = (Commentary) obj;
        Commentary commentary2 = (Commentary) obj2;
        long j = commentary.dateCreated - commentary2.dateCreated;
        return (j > 0 ? 1 : j == 0 ? 0 : -1) * (this.commentaryList.service.newestCommentsFirst ? -1 : 1);
    }
}
