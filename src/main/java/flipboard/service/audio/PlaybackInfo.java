/*
 * Describes what to play in one of two shapes: a feed item with its section, or a bare media URL
 * with a title and subtitle. isFeedItem records which constructor ran, and the other shape's
 * fields stay null.
 */
package flipboard.service.audio;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public final class PlaybackInfo {
    boolean isFeedItem;
    FeedItem feedItem;
    /**
     * Neither constructor sets this field, so callers assign it after construction.
     */
    public String sourceTag;

    String navFrom;
    Section section;
    String mediaUrl;
    String mediaTitle;
    String mediaSubtitle;

    public PlaybackInfo(FeedItem feedItem, Section section, String navFrom) {
        isFeedItem = true;
        this.navFrom = navFrom;
        this.feedItem = feedItem;
        this.section = section;
    }

    public PlaybackInfo(String mediaUrl, String mediaTitle, String mediaSubtitle, String navFrom) {
        isFeedItem = false;
        this.navFrom = navFrom;
        this.mediaUrl = mediaUrl;
        this.mediaTitle = mediaTitle;
        this.mediaSubtitle = mediaSubtitle;
    }
}
