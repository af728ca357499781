/*
 * Crash listener that adds a page's state to crash reports.
 */
package flipboard.gui.section;

import flipboard.json.JsonUtils;
import flipboard.service.HockeyCrashListener;

final class DebugInfoProvider extends HockeyCrashListener {
    final int itemCount;
    final int itemViewHolderCount;
    final SectionPageView page;

    DebugInfoProvider(SectionPageView sectionPageView, int itemCount, int itemViewHolderCount) {
        this.page = sectionPageView;
        this.itemCount = itemCount;
        this.itemViewHolderCount = itemViewHolderCount;
    }

    @Override // flipboard.service.HockeyCrashListener
    public final String getAdditionalInfo() {
        // The text is the page's items as JSON, then a blank line, then the item count and the
        // item view holder count. The counts are the ones captured when this listener was built,
        // not at crash time.
        return JsonUtils.toJson(this.page.items) + "\n\n" + "number of items = " + this.itemCount + "\n" + "number of itemViewHolders = " + this.itemViewHolderCount;
    }
}
