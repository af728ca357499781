/*
 * Binds ProfileFragmentScrolling's headerView field and its find-friends and settings click
 * handlers to views under a root; inflateProfileView runs it through ButterKnife.bind on each
 * inflation.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.section.header.ProfileHeaderView;

public class ProfileFragmentScrolling$$ViewBinder<T extends ProfileFragmentScrolling> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        // Each lookup fails when the id is absent under the root, and the string names the member
        // in that error.
        target.headerView = (ProfileHeaderView) finder.castView((View) finder.findRequiredView(source, R.id.header_view, "field 'headerView'"), R.id.header_view, "field 'headerView'");
        ((View) finder.findRequiredView(source, R.id.find_friends_button, "method 'onClickFindFriends'")).setOnClickListener(new ProfileFragmentScrolling$$ViewBinder$1(this, target));
        ((View) finder.findRequiredView(source, R.id.settings_button, "method 'onClickSettings'")).setOnClickListener(new ProfileFragmentScrolling$$ViewBinder$2(this, target));
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the click listeners stay on their views.
        target.headerView = null;
    }
}
