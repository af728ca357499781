/*
 * Butter Knife binder for ServiceListFragment. bind looks up the toolbar and the list by resource
 * id in the source and casts them into the target's fields. unbind nulls both, so the fragment
 * keeps no views after teardown.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;

public class ServiceListFragment$$ViewBinder<T extends ServiceListFragment> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is missing, so a layout without these ids fails here
        // at bind time.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.menu_list_common, "field 'serviceList'");
        target.serviceList = finder.castView(view, R.id.menu_list_common, "field 'serviceList'");
    }

    @Override public void unbind(T target) {
        target.toolbar = null;
        target.serviceList = null;
    }
}
