/*
 * Holds a native ad's impression values for each social action, one string per action such as
 * like, share or flip.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class AdNativeImpressionValues extends JsonBean {
    public String like;
    public String comment;
    public String follow;
    public String unfollow;
    public String share;
    public String flip;
}
