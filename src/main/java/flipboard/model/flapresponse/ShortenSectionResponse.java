package flipboard.model.flapresponse;

public class ShortenSectionResponse extends FlipboardBaseResponse {
    @SuppressWarnings({"WeakerAccess"})
    public String result;

    @SuppressWarnings({"WeakerAccess"})
    public ShortenSectionResponse$ShortenSectionResponseMeta meta;

    /**
     * Returns null when the response has no meta block.
     */
    public String getPermalink() {
        return meta != null ? meta.permalink : null;
    }
}
