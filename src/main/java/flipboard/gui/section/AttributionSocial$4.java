/*
 * Share-button click handler that calls SocialHelper.shareWithLogin with the section and item
 * captured by bindItem and the "layout" source. The bound item is shared, not its original.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class AttributionSocial$4 implements View.OnClickListener {
    final AttributionSocial social;
    final Section section;
    final FeedItem item;

    AttributionSocial$4(AttributionSocial social, Section section, FeedItem item) {
        this.social = social;
        this.section = section;
        this.item = item;
    }

    @Override
	public final void onClick(View v) {
        SocialHelper.shareWithLogin(social.activity, section, item, "layout");
    }
}
