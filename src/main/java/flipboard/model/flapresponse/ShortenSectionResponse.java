/*
 * Adds a result string and a meta block to the base response; getPermalink reads the permalink
 * from meta and returns null when meta is absent.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonBean;

public class ShortenSectionResponse extends FlipboardBaseResponse {
    @SuppressWarnings({"WeakerAccess"})
    public String result;

    @SuppressWarnings({"WeakerAccess"})
    public ShortenSectionResponse.ShortenSectionResponseMeta meta;

    public String getPermalink() {
        return meta != null ? meta.permalink : null;
    }

    public static class ShortenSectionResponseMeta extends JsonBean {
        public String permalink;
    }
}
