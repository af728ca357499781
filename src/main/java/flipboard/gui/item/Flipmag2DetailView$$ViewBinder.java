/*
 * Fills a Flipmag2DetailView's webview and toolbar fields from its inflated layout, and sets both
 * back to null on unbind.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;

public class Flipmag2DetailView$$ViewBinder<T extends Flipmag2DetailView> implements ViewBinder<T> {
  /**
   * findRequiredView fails, naming the field in its message, if the id is absent, so the layout
   * must contain both views.
   */
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flipmag_webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.flipmag_webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.flipmag_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.flipmag_toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.webview = null;
    target.toolbar = null;
  }
}
