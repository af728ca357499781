/*
 * JSON bean of header render hints; the background color defaults to "000000" until parsed.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class FeedItemRenderHints extends JsonBean {
    public String headerBackgroundColor;
    public Image headerImage;

    public FeedItemRenderHints() {
        headerBackgroundColor = "000000";
    }
}
