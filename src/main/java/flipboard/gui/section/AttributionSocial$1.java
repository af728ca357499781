/*
 * Click listener for the whole AttributionSocial row that opens comments for its original item
 * with the "layout_button" source, reading the row's current fields at click time.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.SocialHelper;

final class AttributionSocial$1 implements View.OnClickListener {
    final AttributionSocial social;

    AttributionSocial$1(AttributionSocial social) {
        this.social = social;
    }

    @Override
	public final void onClick(View v) {
        SocialHelper.openComments(social.originalItem, social.section, social.activity, "layout_button");
    }
}
