/*
 * Merges a commentary fetch result into the items it was requested for and reports the outcome to
 * an optional downstream callback. On success each returned entry is looked up by id in itemsById,
 * old twitter comments missing from the new list are carried over, and the merged entry is stored
 * on the item before the callback sees the whole response. On failure a per-instance counter
 * limits delayed follow-up posts to two while the network is usable, and the callback hears of
 * every failure.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.HasCommentaryItem;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Response callback for adding comments to items.
 */
final class FlipboardManagerClosure5 implements ResponseCallback {

    final List pendingItems;
    final ResponseCallback callback;
    final Map itemsById;
    /**
     * Failures seen so far on this instance; it is never reset here, so it accumulates across
     * every notifyFailure call.
     */
    int failureCount;
   final FlipboardManager manager;

    FlipboardManagerClosure5(FlipboardManager manager, Map itemsById, ResponseCallback callback,
                      List pendingItems) {
        this.itemsById = itemsById;
        this.callback = callback;
        this.pendingItems = pendingItems;
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void notifySuccess(Object result) {
        CommentaryResult response = (CommentaryResult) result;
        if (response != null && response.items != null) {
            for (CommentaryResult.Item item : response.items) {
                // Ids absent from the map are logged and skipped, but they still reach the
                // callback inside the full response.
                HasCommentaryItem commentedItem = (HasCommentaryItem) itemsById.get(item.id);
                if (commentedItem == null) {
                    FlipboardManager.log.warn("Null item for %s", item.id);
                    continue;
                }
                final CommentaryResult.Item newCommentary = item;
                if (commentedItem != null && commentedItem.commentary != null && commentedItem.commentary.commentary != null && newCommentary != null && newCommentary.commentary != null) {
                    // Older twitter commentary missing from the new response is kept and added back in.
                    List<Commentary> oldTweets = commentedItem.commentary.commentary;
                    List<Commentary> commentaryArray = newCommentary.commentary;
                    // The result starts as a copy of the new list, so new entries keep their order
                    // and kept old tweets follow them; old non-twitter comments are dropped.
                    ArrayList<Commentary> preUGCTweets = new ArrayList<>();
                    preUGCTweets.addAll(commentaryArray);
                    for (Commentary thisComment : oldTweets) {
                        if ("twitter".equals(thisComment.service)) {
                            // Check for match in new commentary
                            boolean skip = false;
                            Iterator<Commentary> it = commentaryArray.iterator();
                            while (it.hasNext()) {
                                Commentary testComment = it.next();
                                // Check for text match.
                                if (!CommonUtils.isBlank(thisComment.text) &&
                                        !CommonUtils.isBlank(testComment.text) &&
                                        thisComment.text.equals(testComment.text)) {
                                    skip = true;
                                    break;
                                }
                            }
                            if (!skip) {
                                preUGCTweets.add(thisComment);
                                // Example: old tweets A and B with new list A and C give A, C, B,
                                // with commentCount raised by one.
                                newCommentary.commentCount++;
                            }
                        }
                    }
                    newCommentary.commentary = preUGCTweets;
                }
                // Set the new commentary
                commentedItem.setCommentary(newCommentary);
            }
        }
        if (callback != null) {
            callback.notifySuccess(response);
        }
    }

    @Override
    public void notifyFailure(String msg) {
        Log.main.warn("Failed to get commentary: %s", msg);

        // Example: the first and second failures post the delayed FlipboardManagerClosure5x1 and
        // report retrying:true, and the third reports retrying:false.
        if (++failureCount <= 2 && NetworkManager.instance.isUsable()) {
            Log.main.warn("    retrying...");

            FlipboardManager.instance.postToHandlerDelayed(2000, new FlipboardManagerClosure5x1(this, this));
        }
        if (callback != null) {
            callback.notifyFailure(Format.format("%s;retrying:%s", msg, failureCount <= 2));
        }
    }
}
