/*
 * Runnable that asks the list to refresh its commentary each time it runs, so it can be posted to
 * a handler or queue.
 */
package flipboard.gui;

final class CommentaryListClosure7 implements Runnable {
    final CommentaryList commentaryList;

    CommentaryListClosure7(CommentaryList commentaryList) {
        this.commentaryList = commentaryList;
    }

    @Override
    public final void run() {
        CommentaryList.refreshCommentary(this.commentaryList);
    }
}
