package flipboard.model.flapresponse;

public class ShortenURLResponse extends FlipboardBaseResponse {
    @SuppressWarnings({"WeakerAccess"})
    public String result;

    @SuppressWarnings({"WeakerAccess"})
    public ShortenURLResponse$Meta meta;

    /**
     * Returns null when there is no meta block; the long URL is in meta.
     */
    public String getLongUrl() {
        return meta != null ? meta.url : null;
    }
}
