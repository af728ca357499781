/*
 * Looks up the list and search-box views by id on a DiscoveryFragment and assigns them to its
 * searchList and searchBox fields, casting each to the field's type; findRequiredView fails when a
 * view is absent, and unbind sets both fields back to null.
 */
package flipboard.gui.discovery;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class DiscoveryFragment$$ViewBinder<T extends DiscoveryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.zero_state_list_view, "field 'searchList'");
    target.searchList = finder.castView(view, R.id.zero_state_list_view, "field 'searchList'");
    view = finder.findRequiredView(source, R.id.search_box_place_holder, "field 'searchBox'");
    target.searchBox = finder.castView(view, R.id.search_box_place_holder, "field 'searchBox'");
  }

  @Override public void unbind(T target) {
    target.searchList = null;
    target.searchBox = null;
  }
}
