/*
 * Click handler for the caret wrapper of a native ad card: it opens the feed tuning menu for the
 * ad's referred item in the captured section, anchored on the caret view and passing the string
 * "layout".
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;

final class NativeAdItemView$1 implements View.OnClickListener {
    final FeedItem item;
    final NativeAdItemView itemView;
    final Section section;

    NativeAdItemView$1(NativeAdItemView nativeAdItemView, Section section, FeedItem feedItem) {
        this.itemView = nativeAdItemView;
        this.section = section;
        this.item = feedItem;
    }

    @Override
    public final void onClick(View v) {
        FlipboardUtil.showFeedTuningMenu(this.section, this.item.refersTo, this.itemView.promotedCaret, "layout");
    }
}
