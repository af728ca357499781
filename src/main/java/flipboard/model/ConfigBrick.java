/*
 * Describes a configured tile that links to a section, with image URLs in several sizes,
 * dimensions, display flags and a per-row count.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class ConfigBrick extends JsonBean {
    @Deprecated
    public String imageURL;
    public String largeURL;
    public String mediumURL;
    public String smallURL;
    public int width;
    public int height;
    public ConfigSection section;
    public boolean showTitle;
    public boolean showAuthor;
    public boolean showAddButton;
    public int perRow;

    /**
     * Takes over the given brick's settings, for a brick that heads a row of several.
     */
    public void setBrick(ConfigBrick brick) {
        // Copies every field, sharing the same section object rather than duplicating it.
        imageURL = brick.imageURL;
        largeURL = brick.largeURL;
        mediumURL = brick.mediumURL;
        smallURL = brick.smallURL;
        width = brick.width;
        height = brick.height;
        section = brick.section;
        showTitle = brick.showTitle;
        showAuthor = brick.showAuthor;
        showAddButton = brick.showAddButton;
        perRow = brick.perRow;
    }

    /**
     * A plain brick reports false for both isDualBrick and isTripleBrick.
     */
    public boolean isDualBrick() {
        return false;
    }

    public boolean isTripleBrick() {
        return false;
    }

    public String getImageURL() {
        // Prefers the largest available URL in the order large, medium, small, then the deprecated
        // imageURL; the result is null only when all four are null.
        return largeURL != null ? largeURL : mediumURL != null ? mediumURL : smallURL != null ? smallURL : imageURL;
    }
}
