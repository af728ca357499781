/*
 * JSON link to a section of a given type such as author, magazine or topic, built empty for
 * parsing, from a Section, or from a FeedItem. copy makes a field-by-field duplicate, and the
 * image can come from imageURL or a nested Image. Identity for equals and hashCode is the type
 * plus remote id compared case-insensitively, while isType and its helpers match the type exactly.
 */
package flipboard.model;

import flipboard.json.JsonBean;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class FeedSectionLink extends JsonBean {
    public static final String TYPE_AUTHOR = "author";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_MORE_STORIES = "moreStories";
    public static final String TYPE_PROFILE = "profile";
    public static final String TYPE_TEXT_LINK = "textLink";
    public static final String TYPE_TOPIC = "topic";

    public String description;
    public Image image;
    public String imageURL;
    public String linkType;
    public String referringText;
    public String service;
    public String sourceURL;
    public String title;
    public String type;
    public String userID;
    public String username;
    public String subhead;
    public String remoteid;
    public String feedType;
    public String verifiedType;

    /**
     * Display-only values marked transient; copy does not carry them.
     */
    public transient int linkColor;
    public transient boolean bold;

    public boolean _private;

    public boolean isFollowingAuthor;

    public FeedSectionLink() {
    }

    /**
     * Create FeedSectionLink that links to a given section.
     */
    public FeedSectionLink(Section section, String type) {
        // Requires section.tocSection to be non-null; identity, privacy, owner, description and
        // service all come from it, and the image goes into Image.mediumURL via setImage.
        remoteid = section.tocSection.remoteid;
        title = section.getTitle();
        setImage(section.tocSection.getImage());
        _private = section.tocSection._private;
        isFollowingAuthor = section.isFollowing();
        userID = section.tocSection.userid;
        description = section.tocSection.description != null ? section.tocSection.description : null;
        this.type = type;
        service = section.tocSection.service;
    }

    public FeedSectionLink(FeedItem item) {
        remoteid = item.remoteid;
        title = item.getTitle();
        // The image is set only when the item has one, so a link from an imageless item keeps
        // image null.
        if (item.getImage() != null) {
            setImage(item.getImage().getImage());
        }
        _private = item._private;
        // Follow state comes from the current user's section with the same remote id; if none is
        // found isFollowingAuthor stays false.
        Section section = FlipboardManager.instance.currentUser.findSection(remoteid);
        if (section != null)
            isFollowingAuthor = section.isFollowing();
        userID = item.userid;
        description = item.getDescription();
        type = item.feedType;
        service = item.getService();
    }

    public FeedSectionLink copy() {
        FeedSectionLink fsl = new FeedSectionLink();
        fsl.type = type;
        fsl.service = service;
        fsl.remoteid = remoteid;
        fsl.title = title;
        fsl.referringText = referringText;
        fsl.imageURL = imageURL;
        fsl.sourceURL = sourceURL;
        fsl.linkType = linkType;
        fsl._private = _private;
        fsl.username = username;
        fsl.userID = userID;
        // The Image object is shared, not duplicated, so setImage on the copy also changes the
        // original's mediumURL. subhead, feedType, verifiedType, linkColor and bold are not
        // copied.
        fsl.image = image;
        fsl.description = description;
        fsl.isFollowingAuthor = isFollowingAuthor;

        return fsl;
    }

    public boolean canShowSection(String testRemoteId) {
        // False when remoteid is unset or matches the given id; e.g. "a" against "a" is false, and
        // "a" against null is true.
        return remoteid != null && !remoteid.equals(testRemoteId);
    }

    public boolean isAuthor() {
        return isType(TYPE_AUTHOR);
    }

    public boolean isMagazine() {
        return isType(TYPE_MAGAZINE);
    }

    public boolean isTopic() {
        return isType(TYPE_TOPIC);
    }

    public boolean isProfile() {
        return isType(TYPE_PROFILE);
    }

    /**
     * Compare two FeedSectionLinks to see if they are the same: they must have the same type and remote id,
     * and both must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedSectionLink)) {
            return false;
        }

        FeedSectionLink that = (FeedSectionLink) o;
        // A link with a null type or remoteid equals only itself; otherwise "Magazine"/"X" equals
        // "magazine"/"x".
        return (this.type != null) && (this.remoteid != null)
                && this.type.equalsIgnoreCase(that.type)
                && this.remoteid.equalsIgnoreCase(that.remoteid);

    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT keeps the hash consistent with the case-insensitive equals,
        // whatever the device locale.
        int result = type != null ? type.toLowerCase(Locale.ROOT).hashCode() : 0;
        result = 31 * result + (remoteid != null ? remoteid.toLowerCase(Locale.ROOT).hashCode() : 0);
        return result;
    }

    public boolean isCoverStories() {
        return "auth/flipboard/coverstories".equals(remoteid);
    }

    public boolean isCategory() {
        return isType("category");
    }

    public boolean isType(String type) {
        // Case-sensitive, unlike equals, so "Topic" does not match TYPE_TOPIC.
        return this.type != null && this.type.equals(type);
    }

    public void setImage(String image) {
        // Creates the Image on first use and otherwise keeps the existing Image with its other
        // fields.
        if (this.image == null) {
            this.image = new Image();
        }
        this.image.mediumURL = image;
    }

    public String getImage() {
        // imageURL takes priority over the nested Image.
        return imageURL != null ? imageURL : image != null ? image.getImage() : null;
    }

    /**
     * Source-only marker with no members; the compiler discards it.
     */
    @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }
}
