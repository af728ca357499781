/*
 * Tuning menu listener that, when selected, opens the feed tuning menu for an item, anchored to
 * the first visible view among a fixed list of ids in the item's layout.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.TuningMenuListener;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.util.FlipboardUtil;

final class SectionFragment$12 implements TuningMenuListener {

    final SectionFragment fragment;
    final View view;
    final FeedItem item;

    SectionFragment$12(SectionFragment sectionFragment, View view, FeedItem feedItem) {
        this.fragment = sectionFragment;
        this.view = view;
        this.item = feedItem;
    }

    @Override
    public final void onSelected() {
        // The order sets priority: carets are tried before the title and the cover text. If none
        // of these views is found and visible, no menu opens.
        int[] anchorIds = { R.id.attribution_caret, R.id.post_caret, R.id.home_feed_cover_caret, R.id.item_native_ad_promoted_caret, R.id.title, R.id.home_feed_cover_item_text };
        for (int anchorId : anchorIds) {
            View v = view.findViewById(anchorId);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                FlipboardUtil.showFeedTuningMenu(fragment.section, item, v, "layout_long_click");
                break;
            }
        }
    }
}
