/*
 * Comment-button click handler that opens comments for the row's original item, read at click
 * time, in the section captured when the button was made.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.service.Section;
import flipboard.util.SocialHelper;

final class AttributionSocial$3 implements View.OnClickListener {
    final AttributionSocial social;
    final Section section;

    AttributionSocial$3(AttributionSocial social, Section section) {
        this.social = social;
        this.section = section;
    }

    @Override
	public final void onClick(View v) {
        SocialHelper.openComments(social.originalItem, section, social.activity, "layout_button");
    }
}
