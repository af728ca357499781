package flipboard.model;

import flipboard.gui.section.CoverUtils;
import flipboard.service.Account;

import java.util.Iterator;
import java.util.List;

public class Commentary extends Author {
    /**
     * Type of commentary.
     */
    public String type;
    /**
     * Text of the commentary (for comments).
     */
    public String text;
    /**
     * id associated with the commentary on remote services.
     */
    public String id;
    /**
     * Delete is allowed
     */
    public boolean canDelete;
    public boolean connection;
    /**
     * Date and time when the comment was created in seconds since the epoch.
     */
    public long dateCreated;
    /**
     * Link to the source of the object we're commenting on
     */
    public String sourceURL;
    public int commentCount;
    public List<FeedSectionLink> sectionLinks;
    /**
     * For a magazine contributor: the token of the invite they accepted, needed to leave the magazine.
     */
    public String inviteToken;

    public FeedSectionLink findAuthorSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink sectionLink : sectionLinks) {
                if (sectionLink.isAuthor()) {
                    return sectionLink;
                }
            }
        }
        return null;
    }

    public Commentary fromAccount(String type, String text, Account account) {
        super.fromAccount(account);
        this.type = type;
        this.text = text;
        if (authorImage == null) {
            authorImage = new Image();
        }
        authorImage.smallURL = account.userService.getProfileImage();
        this.dateCreated = System.currentTimeMillis() / 1000;
        this.sectionLinks = null;
        this.commentCount = 0;
        return this;
    }

    /**
     * Returns the best image for this author.
     * @return The resolved image.
     */
    public String resolveAuthorImage() {
        return CoverUtils.getImageUrl(this.authorImage, service);
    }
}
