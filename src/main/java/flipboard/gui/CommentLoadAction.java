/*
 * Rx action that turns each Commentary into a CommentItem and appends it to the adapter's comments
 * list, after any caption item already there. It only appends; this action makes no notify call on
 * the adapter.
 */
package flipboard.gui;

import android.text.format.DateUtils;

import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

final class CommentLoadAction implements rx.functions.Action1 {
    final CommentsAdapter adapter;

    CommentLoadAction(CommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void call(Object o) {
        Commentary commentary = (Commentary) o;
        FeedItem feedItem = adapter.feedItem;
        CommentItem item = new CommentItem();

        item.isAuthor = false;

        item.id = commentary.id;

        item.service = commentary.service;
        // Commentary dates are in seconds; multiplying by the length of a second in milliseconds
        // turns 1,500 s into 1,500,000 ms.
        item.dateCreated = commentary.dateCreated * DateUtils.SECOND_IN_MILLIS;
        item.authorName = commentary.authorDisplayName;
        item.authorUsername = commentary.authorUsername;
        item.authorUserId = commentary.userid;
        item.canDelete = commentary.canDelete;
        // Flagging is offered only for flipboard-service comments that have an id and were not
        // written by the signed-in user; block rights copy this result.
        item.canFlag = item.service != null &&
                item.service.equalsIgnoreCase("flipboard") &&
                item.id != null && // a comment without an id can't be flagged
                !commentary.userid.equals(FlipboardManager.instance.currentUser.userId);
        item.canBlock = item.canFlag;
        item.authorSectionLink = commentary.findAuthorSectionLink();
        item.avatarUrl = commentary.resolveAuthorImage();
        // Marks comments by the feed item's own poster; commentary.userid must be non-null here
        // because equals is called on it.
        item.isAuthor = commentary.userid.equals(feedItem.userid);
        item.text = commentary.text;
        item.sectionLinks = commentary.sectionLinks;

        adapter.comments.add(item);
    }
}
