/*
 * Click handler that shares one feed item from its section via SocialHelper.shareWithLogin, using
 * the activity held by the given AttributionServiceInfo.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class AttributionServiceInfoClosure6 implements View.OnClickListener {
    final AttributionServiceInfo info;
    final Section section;
    final FeedItem item;

    AttributionServiceInfoClosure6(AttributionServiceInfo info, Section section, FeedItem item) {
        this.info = info;
        this.section = section;
        this.item = item;
    }

    @Override
	public final void onClick(View v) {
        // The simplified flag is read at click time and picks the source tag: "social_card" when
        // set, "layout" otherwise.
        SocialHelper.shareWithLogin(info.activity, section, item, info.simplified ? "social_card" : "layout");
    }
}
