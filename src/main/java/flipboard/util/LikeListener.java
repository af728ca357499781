/*
 * Callback that reports whether a like action succeeded, along with the ConfigService it was made
 * against.
 */
package flipboard.util;

import flipboard.model.ConfigService;

public interface LikeListener {
    void onResult(boolean success, ConfigService service);
}
