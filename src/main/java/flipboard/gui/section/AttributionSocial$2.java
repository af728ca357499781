/*
 * Like-button click handler that toggles the like on the item stored in the clicked button's tag,
 * passing the bound item's ad metric values, and then restyles the buttons.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class AttributionSocial$2 implements View.OnClickListener {
    final AttributionSocial social;
    final Section section;

    AttributionSocial$2(AttributionSocial social, Section section) {
        this.social = social;
        this.section = section;
    }

    @Override
	public final void onClick(View v) {
        SocialHelper.toggleLike((FeedItem) v.getTag(), social.activity, section, social.feedItem.getAdMetricValues());
        // The restyle runs right after the toggle, so the like button's look follows any change to
        // isLiked or likeCount.
        social.updateButtons();
    }
}
