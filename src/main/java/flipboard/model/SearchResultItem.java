/*
 * Describes one search result row as a plain data holder, with display text, image, verification,
 * category weights, styling and identifiers. The FEED_TYPE_* string constants name the row kinds,
 * such as headers, collapsed items, promoted items, topics, magazines, sources, profiles, a
 * see-more row and a loading row. Rows can nest other rows through topicList.
 */
package flipboard.model;

import java.util.List;

public class SearchResultItem {
    public static String FEED_TYPE_HEADER_TOP = "header_top";
    public static String FEED_TYPE_HEADER_SUB = "header_sub";
    public static String FEED_TYPE_COLLAPSED = "collapsed_item";
    public static String FEED_TYPE_TOP_RESULT = "top_result";
    public static String FEED_TYPE_PROMOTED = "promote";
    public static String FEED_TYPE_TOPIC = "topic";
    public static String FEED_TYPE_MAGAZINE = "magazine";
    public static String FEED_TYPE_SOURCE = "source";
    public static String FEED_TYPE_PROFILE = "profile";
    public static String FEED_TYPE_MORE = "seemore";
    public static String FEED_TYPE_3RD_PARTY_RESULT = "3rd_party";
    public static String FEED_TYPE_LOADING = "loading";

    public String service;
    //
    public String title;
    //
    public String description;
    //
    public String imageURL;
    /**
     * When true, imageURL points to a site icon rather than a full image.
     */
    public boolean isFavicon;

    public String metricsDisplay;

    public boolean verified;
    public String verifiedType;

    public String userid;

    public String feedType;

    /**
     * Nested results of the same type, so a single row can carry a list of sub-items.
     */
    public List<SearchResultItem> topicList;

    public String category;
    /**
     * Weights kept beside the category and category-list names; this class only stores them and
     * does not order anything itself.
     */
    public float categoryWeight;

    public String categoryTitle;
    public String categoryList;
    public float categoryListWeight;

    public String bannerColor;

    public String magazineAuthor;
    public String topic;

    public String titleSuffix;
    /**
     * Transient: it holds the query that produced this row rather than data from the result
     * itself.
     */
    public transient String searchTerm;

    /**
     * Typed as Object, so the identifier may be a string or a number as received.
     */
    public Object remoteid;
}
