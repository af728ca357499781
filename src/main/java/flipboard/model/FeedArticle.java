/*
 * JSON bean naming a feed article's template path, URL and partner id.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class FeedArticle extends JsonBean {
    public String templatePath;
    public String url;

    /**
     * Partner id
     */
    public String partnerID;
}
