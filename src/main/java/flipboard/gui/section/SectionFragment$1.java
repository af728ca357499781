/*
 * Click handler for a section's header. When the section has sidebar groups, it opens the
 * subsection screen for the section's service and remote id. It then paints the tapped header with
 * a pressed colour, stores it on the fragment as highlightView and logs a local action.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.service.HintManager;

/**
 * Listener for the header view, which opens the subsection view.
 */
final class SectionFragment$1 implements View.OnClickListener {
    final SectionFragment fragment;

    SectionFragment$1(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (SubsectionActivity.hasSidebarItems(this.fragment.section.sidebarGroups)) {
            if (v == null) {
                // A null view is allowed: the header title of the page now shown in the flip view
                // is used instead, so the pressed colour and highlightView still get a target.
                v = this.fragment.flipView.getFlippableChildAt(this.fragment.flipView.getCurrentViewIndex()).findViewById(R.id.header_title_view);
            }
            Intent intent = new Intent(this.fragment.getActivity(), SubsectionActivity.class);
            intent.putExtra(SubsectionActivity.serviceNameExtra, this.fragment.section.tocSection.service);
            intent.putExtra(SubsectionActivity.sectionIdExtra, this.fragment.section.tocSection.remoteid);
            this.fragment.startActivityForResult(intent, 20023);
            this.fragment.getActivity().overridePendingTransition(R.anim.fade_in, 0);
            String tag = (String) v.getTag();
            // Headers tagged use_white_icons get the white pressed colour; any other tag, or no
            // tag, gets grey.
            if (tag != null && tag.equalsIgnoreCase("use_white_icons")) {
                v.setBackgroundResource(R.color.rich_item_white_pressed_color);
            } else {
                v.setBackgroundResource(R.color.rich_item_grey_pressed_color);
            }
            this.fragment.highlightView = v;
            HintManager.instance.logLocalAction("sectionTitleButtonTapped");
        }
    }
}
