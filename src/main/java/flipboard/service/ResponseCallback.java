package flipboard.service;

/**
 * The callback for a commentary or activity request.
 *
 * @see CommentaryRequest
 * @see ActivityRequest
 */
public interface ResponseCallback extends FlapCallback<Object> {}
