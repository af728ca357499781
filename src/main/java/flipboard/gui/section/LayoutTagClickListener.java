/*
 * Handles a click on a page item's flip button. It reads the FeedItem from the tag of the view
 * stored at construction, not the clicked view, and passes it to SocialHelper.flipItem with source
 * "layout".
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class LayoutTagClickListener implements View.OnClickListener {
    final View view;
    final FlipboardActivity activity;
    final Section section;

    LayoutTagClickListener(View view, FlipboardActivity activity, Section section) {
        this.view = view;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        FeedItem item = (FeedItem)this.view.getTag();
        SocialHelper.flipItem(activity, this.view, section, item, "layout");
    }
}
