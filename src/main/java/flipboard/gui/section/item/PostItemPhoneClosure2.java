/*
 * Click listener that captures a phone layout, a section and a feed item when it is built. A click
 * opens the feed tuning menu for that section and item. It passes the phone's caretIcon, read at
 * click time rather than construction, and the tag "layout".
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;

final class PostItemPhoneClosure2 implements View.OnClickListener {
    final FeedItem item;
    final PostItemPhone phone;
    final Section section;

    PostItemPhoneClosure2(PostItemPhone postItemPhone, Section section, FeedItem feedItem) {
        this.phone = postItemPhone;
        this.section = section;
        this.item = feedItem;
    }

    @Override
    public final void onClick(View view) {
        FlipboardUtil.showFeedTuningMenu(this.section, this.item, this.phone.caretIcon, "layout");
    }
}
