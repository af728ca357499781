/*
 * Fills ManageBlockedUsersActivity's list and toolbar by id when ButterKnife.bind runs, and nulls
 * both in unbind. findRequiredView fails when an id is absent from activity_manage_blocked_users.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class ManageBlockedUsersActivity$$ViewBinder<T extends ManageBlockedUsersActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.list = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.blocked_list, "field 'list'"), R.id.blocked_list, "field 'list'");
        target.toolbar = (FLToolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        target.list = null;
        target.toolbar = null;
    }
}
