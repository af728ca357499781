/*
 * JSON-mapped wrapper holding a list of FeedItem entries under stream.
 */
package flipboard.model;

import flipboard.json.JsonBean;

import java.util.List;

public class NonStreaming extends JsonBean {
    public List<FeedItem> stream;
}
