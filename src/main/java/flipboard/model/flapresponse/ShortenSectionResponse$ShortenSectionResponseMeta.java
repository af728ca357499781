package flipboard.model.flapresponse;

import flipboard.json.JsonBean;

/**
 * Holds the nested permalink of a shortened section.
 */
public class ShortenSectionResponse$ShortenSectionResponseMeta extends JsonBean {
    public String permalink;
}
