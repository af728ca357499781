package flipboard.model.flapresponse;

import flipboard.json.JsonBean;

/**
 * Holds the long URL behind a shortened link.
 */
public class ShortenURLResponse$Meta extends JsonBean {
    public String url;
}
