/*
 * Fills the row's two text views, avatar and follow button from the row view when ButterKnife.bind
 * runs in the ContributorRow constructor, and clears them on unbind. Each lookup reports the
 * quoted field name if the id is missing or the view is not of the expected type, so the row
 * layout must contain all four ids.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FollowButton;
import flipboard.gui.TextHost;

public class MagazineContributorsFragment$ContributorsAdapter$ContributorRow$$ViewBinder<T extends MagazineContributorsFragment.ContributorsAdapter.ContributorRow> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T row, Object obj) {
        // toptext gets the display name and bottomtext the username in getView.
        row.fullNameTextView = (TextHost) finder.castView((View) finder.findRequiredView(obj, R.id.toptext, "field 'fullNameTextView'"), R.id.toptext, "field 'fullNameTextView'");
        row.usernameTextView = (TextHost) finder.castView((View) finder.findRequiredView(obj, R.id.bottomtext, "field 'usernameTextView'"), R.id.bottomtext, "field 'usernameTextView'");
        // The constructor reads and sets this view's layout params, so the binding must succeed
        // before that code runs.
        row.avatarIconView = (FLMediaView) finder.castView((View) finder.findRequiredView(obj, R.id.listview_icon, "field 'avatarIconView'"), R.id.listview_icon, "field 'avatarIconView'");
        row.followButton = (FollowButton) finder.castView((View) finder.findRequiredView(obj, R.id.follow_button, "field 'followButton'"), R.id.follow_button, "field 'followButton'");
    }

    @Override
    public void unbind(T row) {
        row.fullNameTextView = null;
        row.usernameTextView = null;
        row.avatarIconView = null;
        row.followButton = null;
    }
}
