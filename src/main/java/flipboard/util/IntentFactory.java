package flipboard.util;

/**
 * The extras that the in-app browser reads from its intent.
 */
public final class IntentFactory {
    /** The url to open. */
    public static final String EXTRA_URL = "extra_url";
    /** The service whose link is opened. */
    public static final String EXTRA_SERVICE_ID = "extra_service_id";

    private IntentFactory() {
    }
}
