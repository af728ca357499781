/*
 * Holds a topic's service, id, feed type and title, with optional child topics and a selection
 * flag. The two constructors copy those four fields from a section link or a TOC section.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class TopicInfo extends JsonBean {

    public String service;
    public String remoteid;
    public String feedType;
    public String title;
    public List<TopicInfo> children;
    /**
     * Not set by any constructor, so it starts false; it is transient.
     */
    public transient boolean isSelected;

    public TopicInfo() {

    }

    public TopicInfo(FeedSectionLink link) {
        service = link.service;
        title = link.title;
        remoteid = link.remoteid;
        feedType = link.feedType;
    }

    public TopicInfo(TocSection tocSection) {
        service = tocSection.service;
        // Takes sectionTitle, not title, from the TOC section.
        title = tocSection.sectionTitle;
        remoteid = tocSection.remoteid;
        feedType = tocSection.feedType;
    }
}
