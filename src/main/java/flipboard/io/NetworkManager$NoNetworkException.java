package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;

/**
 * Exception thrown when attempting to read from a dead network connection.
 */
public class NetworkManager$NoNetworkException extends NetworkManager$BaseException {
    /**
     * The message is a localized resource, so the application instance must exist before this is
     * thrown.
     */
    public NetworkManager$NoNetworkException() {
        super(FlipboardApplication.instance.getResources().getString(R.string.network_not_available));
    }
}
