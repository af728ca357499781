/*
 * JSON-mapped data made of toc sections and a GiftData record (remote id, section title, service,
 * type), with a helper that filters the sections down to topics.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.LinkedList;
import java.util.List;

public class GiftOfFlipboardObject extends JsonBean {

    public List<TocSection>                tocSections;
    public GiftOfFlipboardObject.GiftData  original;

    /**
     * Keeps only sections whose feedType is exactly "topic", wrapping each in a TopicInfo in the
     * original order; tocSections must be non-null, while a null feedType is simply skipped.
     */
    public List<TopicInfo> getTopicsFromTocSections() {
        List<TopicInfo> result = new LinkedList<>();
        for (TocSection tocSection : tocSections) {
            if ("topic".equals(tocSection.feedType)) {
                result.add(new TopicInfo(tocSection));
            }
        }
        return result;
    }

    public static class GiftData extends JsonBean {
        public String remoteid;
        public String sectionTitle;
        public String service;
        public String type;
    }
}
