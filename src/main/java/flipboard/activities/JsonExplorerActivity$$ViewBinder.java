/*
 * Wires a JsonExplorerActivity to its layout. bind finds four required views (the debug list, the
 * JSON text view, the loading indicator and the toolbar), casts each one and stores it in the
 * matching target field.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class JsonExplorerActivity$$ViewBinder<T extends JsonExplorerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.debug_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.debug_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.json, "field 'json'");
    target.json = finder.castView(view, R.id.json, "field 'json'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading, "field 'loadingIndicator'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clears the same four fields, so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.json = null;
    target.loadingIndicator = null;
    target.toolbar = null;
  }
}
