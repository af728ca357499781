package flipboard.gui;

import flipboard.model.FeedSectionLink;

import java.util.List;

public final class CommentItem {
    public boolean isAuthor = false; // whether the comment is written by the author of the FeedItem.
    public boolean isCaption = false; // whether the comment represents the caption.

    public String avatarUrl; // The avatar image URL for the author of the comment.
    public String authorUsername; // The "username" of the author.
    public String authorUserId; // The "user ID" of the author.
    public String id; // The ID of this comment (used to delete, etc.).
    public String text; // The text of the comment. (May include section links.)
    public FeedSectionLink authorSectionLink; // The section link of the author.
    public List<FeedSectionLink> sectionLinks; // Section links found in the comment text.
    public String service; // The service that issued this comment.
    public String authorName; // The name of the author of the comment.
    public boolean canDelete, canFlag, canBlock; // Whether the viewer can delete, flag,  or block this comment (respectively).
    public long dateCreated; // The date when the comment was created.
}
