/*
 * JSON-mapped statistic: a type string expected to be one of the TYPE_ constants, a display value,
 * a display name and a raw int.
 */
package flipboard.model;

import flipboard.json.JsonBean;

public class Metric extends JsonBean {
    public static final String TYPE_ARTICLES  = "articles";
    public static final String TYPE_FAVORITE  = "favorite";
    public static final String TYPE_READERS   = "readers";
    public static final String TYPE_FOLLOWERS = "follower";
    public static final String TYPE_MAGAZINE_COUNT = "magazineCount";

    /**
     * Can be one of the TYPE_* values.
     */
    public String type;

    public String value;

    public String displayName;

    public int raw;
}
