/*
 * Holds one person row's views and the Commentary it currently shows. The adapter creates one per
 * inflated row and reuses it through the view tag. A tap opens that person's section. For editors,
 * a long press on a member shows a Remove snackbar whose action, MagazineContributorsFragment$3,
 * hides the member and starts the undo step.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar$SnackbarDuration;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FollowButton;
import flipboard.gui.TextHost;
import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

class MagazineContributorsFragment$ContributorsAdapter$ContributorRow implements View.OnClickListener, View.OnLongClickListener {
    final MagazineContributorsFragment$ContributorsAdapter adapter;
    @Bind({R.id.listview_icon})
    FLMediaView avatarIconView;
    Commentary commentary;
    @Bind({R.id.follow_button})
    FollowButton followButton;
    @Bind({R.id.toptext})
    TextHost fullNameTextView;
    @Bind({R.id.bottomtext})
    TextHost usernameTextView;

    MagazineContributorsFragment$ContributorsAdapter$ContributorRow(MagazineContributorsFragment$ContributorsAdapter magazineContributorsFragment$ContributorsAdapter, View view) {
        this.adapter = magazineContributorsFragment$ContributorsAdapter;
        // The views must be bound before the setup below uses avatarIconView and followButton.
        ButterKnife.bind(this, view);
        view.setBackgroundResource(R.drawable.rich_item_grey_selector);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        int dimensionPixelSize = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
        ViewGroup.LayoutParams layoutParams = this.avatarIconView.getLayoutParams();
        // The avatar is forced to a square of row_icon_size pixels on each side.
        layoutParams.width = dimensionPixelSize;
        layoutParams.height = dimensionPixelSize;
        this.avatarIconView.setVisibility(0);
        this.followButton.setInverted(false);
        this.followButton.setFrom("magazine_contributors");
    }

    @Override
    public void onClick(View view) {
        MagazineContributorsFragment magazineContributorsFragment = this.adapter.fragment;
        Commentary commentary = this.commentary;
        // commentary stays null until getView first binds this row.
        if (commentary != null) {
            FeedSectionLink feedSectionLink;
            if (commentary.type.equals("owner")) {
                // The owner row is built without sectionLinks, so it opens the section's profile
                // link instead.
                feedSectionLink = magazineContributorsFragment.section.getMeta().profileSectionLink;
            } else if (commentary.sectionLinks == null || commentary.sectionLinks.isEmpty()) {
                feedSectionLink = null;
            } else {
                feedSectionLink = commentary.sectionLinks.get(0);
            }
            // With no link, the tap does nothing.
            if (feedSectionLink != null) {
                SocialHelper.openSectionInContext(new Section(feedSectionLink), magazineContributorsFragment.getActivity(), "contributor_list");
            }
        }
    }

    // Editors can long-press a member (not the owner) to get a remove prompt.
    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unhandled for non-editors and for the owner row.
        if (!this.adapter.fragment.canEdit || "owner".equals(this.commentary.type)) {
            return false;
        }
        MagazineContributorsFragment magazineContributorsFragment = this.adapter.fragment;
        Commentary commentary = this.commentary;
        Snackbar snackbar = Snackbar.a((Context) magazineContributorsFragment.getActivity());
        // With LENGTH_LONG, if Remove is never tapped the snackbar goes away and nothing changes,
        // because pendingRemoval is only set by the Remove action.
        snackbar.a = Snackbar$SnackbarDuration.LENGTH_LONG;
        snackbar = snackbar.a().a(R.string.manage_people_remove_member).b();
        snackbar.g_3 = FlipboardManager.instance.medium;
        snackbar = snackbar.b(R.string.remove_button).c(R.color.red);
        snackbar.h_3 = FlipboardManager.instance.medium;
        // The commentary is captured now, so recycling this row before Remove is tapped does not
        // change which member is removed.
        snackbar.e = new MagazineContributorsFragment$3(magazineContributorsFragment, commentary);
        Snackbar attached = snackbar.a(magazineContributorsFragment.contributorsListView);
        attached.j_3 = false;
        com.nispok.snackbar.o.a(attached);
        // Returning true consumes the long press.
        return true;
    }
}
