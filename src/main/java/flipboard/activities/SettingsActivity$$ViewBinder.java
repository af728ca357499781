/*
 * Fills the target activity's toolbar field with the required view whose id is toolbar, failing
 * with the given field description if that view is absent; unbind sets the field back to null so
 * the activity stops referencing the view.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

// Generated code from Butter Knife. Do not modify!
public class SettingsActivity$$ViewBinder<T extends flipboard.activities.SettingsActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
