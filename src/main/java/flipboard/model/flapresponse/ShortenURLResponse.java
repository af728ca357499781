/*
 * Adds a result string and a meta block to the base response; getLongUrl returns meta's url, or
 * null when meta is missing.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonBean;

public class ShortenURLResponse extends FlipboardBaseResponse {
    @SuppressWarnings({"WeakerAccess"})
    public String result;

    @SuppressWarnings({"WeakerAccess"})
    public ShortenURLResponse.Meta meta;

    public String getLongUrl() {
        return meta != null ? meta.url : null;
    }

    public static class Meta extends JsonBean {
        public String url;
    }
}
