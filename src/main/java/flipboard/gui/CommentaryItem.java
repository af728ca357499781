/*
 * Wraps one comment, built either from a Commentary or from a FeedItem, as author details plus
 * text, a millisecond timestamp and an id. Both constructors choose the author's section link,
 * then call fillImageUrl last so that the image fallback sees the final imageUrl.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

import java.util.List;

final class CommentaryItem extends CommentarySection {
    String text;
    long timestamp;
    /**
     * Final, so each constructor must assign it exactly once; only the Commentary path can make it
     * true.
     */
    final boolean canDelete;
    final String commentId;
    Commentary commentary;
    List<FeedSectionLink> sectionLinks;

    CommentaryItem(Commentary c) {
        serviceName = c.service;
        displayName = c.authorDisplayName;
        username = c.authorUsername;
        imageUrl = c.authorImage != null ? c.authorImage.getImage(): null;
        text = c.text;
        // Multiplies dateCreated by 1000 in long arithmetic, e.g. 1700 becomes 1700000, which
        // turns seconds into milliseconds.
        timestamp = c.dateCreated * 1000L;
        commentId = c.id;
        // Only this constructor keeps the source Commentary; the FeedItem path leaves it null.
        commentary = c;
        sectionLinks = c.sectionLinks;
        // use the first section link of the author
        if (sectionLinks != null) {
            for (FeedSectionLink sectionLink: sectionLinks) {
                if (sectionLink.isAuthor()) {
                    this.sectionLink = sectionLink;
                    break;
                }
            }
        }
        canDelete = c.canDelete;
        fillImageUrl();
    }

    CommentaryItem(FeedItem feedItem) {
        serviceName = feedItem.service;
        displayName = feedItem.authorDisplayName;
        username = feedItem.authorUsername;
        imageUrl = feedItem.authorImage != null ? feedItem.authorImage.getImage(): null;
        text = feedItem.text;
        timestamp = feedItem.dateCreated * 1000L;
        commentId = feedItem.id;
        sectionLinks = feedItem.sectionLinks;
        // The FeedItem supplies its author link directly instead of scanning sectionLinks.
        sectionLink = feedItem.getAuthorSectionLink();
        // Items built from a FeedItem are never deletable.
        canDelete = false;
        fillImageUrl();
    }
}
