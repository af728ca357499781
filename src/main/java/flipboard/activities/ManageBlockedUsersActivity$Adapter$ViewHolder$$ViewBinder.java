/*
 * Fills a ViewHolder's avatar, name and description from a row view by id when
 * ButterKnife.bind(this, view) runs, and nulls them in unbind. Each id must exist in
 * list_item_blocked_user, since findRequiredView fails otherwise. The name view is a
 * UsernameTextView, so the verified badge can be set.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.UsernameTextView;

public class ManageBlockedUsersActivity$Adapter$ViewHolder$$ViewBinder<T extends ManageBlockedUsersActivity.Adapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.avatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_image, "field 'avatar'"), R.id.avatar_image, "field 'avatar'");
        target.name = (UsernameTextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'name'"), R.id.title, "field 'name'");
        target.description = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'");
    }

    @Override
    public void unbind(T target) {
        target.avatar = null;
        target.name = null;
        target.description = null;
    }
}
