/*
 * Supplies extra crash-report text for an item whose type was not recognized: the whole item
 * serialized to JSON by JsonUtils.
 */
package flipboard.gui.section;

import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.service.HockeyCrashListener;

final class UnknownItemInfo extends HockeyCrashListener {
    UnknownItemInfo(FeedItem f) {
        this.item = f;
    }

    final FeedItem item;

    @Override
    public final String getAdditionalInfo() {
        return JsonUtils.toJson(item);
    }
}
