/*
 * Butter Knife binder for the header view. bind looks up the required bottom line view, failing if
 * it is absent, and unbind clears the field again.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SectionHeaderView$$ViewBinder<T extends SectionHeaderView> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        t.bottomLineView = (View) finder.findRequiredView(obj, R.id.bottom_line, "field 'bottomLineView'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T t) {
        t.bottomLineView = null;
    }
}
