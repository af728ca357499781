/*
 * Describes one table-of-contents section: who and which service owns it, its titles, its author
 * relationship flags, images and feed type. It keeps JSON fields it does not model in _more
 * through the PreserveUnknownElements interface. The image accessors let a plain imageURL take
 * priority over the nested Image object.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class TocSection extends JsonBean implements PreserveUnknownElements {
    /**
     * Computed in int arithmetic as 604,800,000, which fits in an int without overflow before
     * widening to long.
     */
    public static final long MAX_TIME_SINCE_UPDATE = 1000 * 60 * 60 * 24 * 7; // 7 days in milliseconds

    public String userid;

    public String service;

    public String remoteid;

    public String title;
    public String sectionTitle;

    public String type;

    public String authorUsername;
    public String authorDisplayName;

    public boolean isBlockingAuthor;
    public boolean isFollowingAuthor;

    /**
     * Holds the unknown JSON elements that getUnknownElements and setUnknownElements expose, so
     * they are kept rather than dropped.
     */
    public FLObject _more;

    public String description;

    public String imageURL;
    public boolean showLogotypeImage;
    public Image image;
    public Image brick;

    public boolean isLibrarySection;

    public boolean _private;

    public String feedType;

    public boolean enumerated;

    public String prominenceOverrideType;
    public String magazineTarget;
    public String unreadRemoteid;

    public long lastUpdated;

    /**
     * Writes only the medium size of the nested Image, creating it if missing, and leaves imageURL
     * alone. So a non-null imageURL still hides this value in getImage.
     */
    public void setImage(String imageURL) {
        if (image == null) {
            image = new Image();
        }
        image.mediumURL = imageURL;
    }

    /**
     * A direct imageURL wins; otherwise the URL choice is left to Image.getImage, and with neither
     * set the result is null.
     */
    public String getImage() {
        if (imageURL != null) {
            return imageURL;
        }
        return image != null ? image.getImage() : null;
    }

    @Override
    public FLObject getUnknownElements() {
        return _more;
    }

    @Override
    public void setUnknownElements(FLObject unknownElements) {
        _more = unknownElements;
    }
}
