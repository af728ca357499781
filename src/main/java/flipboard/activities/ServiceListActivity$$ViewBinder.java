/*
 * Binds ServiceListActivity's fragmentContainer to the fragment_container view, failing through
 * findRequiredView if the layout lacks it, and clears the field on unbind.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ServiceListActivity$$ViewBinder<T extends ServiceListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
    target.fragmentContainer = view;
  }

  @Override public void unbind(T target) {
    target.fragmentContainer = null;
  }
}
