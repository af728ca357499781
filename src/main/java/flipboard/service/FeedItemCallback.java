package flipboard.service;

import flipboard.model.FeedItem;

/**
 * Listener for feed item events of a section request.
 */
public interface FeedItemCallback {
    /**
     * Items and errors for a section request are delivered through these methods.
     */
    void onItem(FeedItem item);

    void onItemSelected(FeedItem item, boolean selected);

    void onError(Exception exception);

    void onItemChanged(FeedItem item, boolean selected);
}
