package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class FeedItem$Note extends JsonBean {
        public List<FeedSectionLink> sectionLinks;
        public String text;
    }
