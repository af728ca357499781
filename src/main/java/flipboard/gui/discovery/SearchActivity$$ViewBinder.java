/*
 * Binds SearchActivity's search view, result list, edit text and left button by id, failing when
 * any of them is missing, and casts each to its field's type. The left button is also wired to
 * onBackButtonClicked through ButterKnife's debouncing listener, which drops clicks that come too
 * close together. unbind clears all four fields.
 */
package flipboard.gui.discovery;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_view, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.search_result_list_view, "field 'searchList'");
    target.searchList = finder.castView(view, R.id.search_result_list_view, "field 'searchList'");
    view = finder.findRequiredView(source, R.id.searchEditText, "field 'searchBox'");
    target.searchBox = finder.castView(view, R.id.searchEditText, "field 'searchBox'");
    view = finder.findRequiredView(source, R.id.left_button, "field 'leftButton' and method 'onBackButtonClicked'");
    target.leftButton = finder.castView(view, R.id.left_button, "field 'leftButton'");
    // The listener is set on the view found for left_button, matching the @OnClick on
    // onBackButtonClicked.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackButtonClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.searchView = null;
    target.searchList = null;
    target.searchBox = null;
    target.leftButton = null;
  }
}
