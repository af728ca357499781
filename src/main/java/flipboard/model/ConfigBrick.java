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

    public boolean isDualBrick() {
        return false;
    }

    public boolean isTripleBrick() {
        return false;
    }

    public String getImageURL() {
        return largeURL != null ? largeURL : mediumURL != null ? mediumURL : smallURL != null ? smallURL : imageURL;
    }
}
