/*
 * Supplies the extra text attached to a saved HockeyApp exception report: the share source and the
 * feed item serialised to JSON, separated by a blank line.
 */
package flipboard.util;

import flipboard.json.JsonUtils;
import flipboard.service.HockeyCrashListener;

final class ShareCrashDetails extends HockeyCrashListener {
    final ShareTargetListener listener;

    ShareCrashDetails(ShareTargetListener listener) {
        this.listener = listener;
    }

    @Override
    public final String getAdditionalInfo() {
        return "Opened from " + listener.source + "\n\n" + JsonUtils.toJson(listener.feedItem);
    }
}
