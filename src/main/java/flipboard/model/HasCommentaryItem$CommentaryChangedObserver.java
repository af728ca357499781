package flipboard.model;

/**
 * Callback fired on commentary or activity change; the int tells which.
 */
public interface HasCommentaryItem$CommentaryChangedObserver {
    public void onCommentaryChanged(HasCommentaryItem hasCommentaryItem, int commentaryOrActivityChanged);
}
