/*
 * Click listener for a row's flip button. It keeps the binder and the target row, and passes each
 * click that the debouncing base class lets through to onFlipClicked.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SimplePostItemView$$ViewBinder$1 extends DebouncingOnClickListener {
  SimplePostItemView$$ViewBinder$1(SimplePostItemView$$ViewBinder binder, SimplePostItemView view) {
    this.binder = binder;
    this.view = view;
  }

  private final SimplePostItemView$$ViewBinder binder;

  private final SimplePostItemView view;

  @Override
  public final void doClick(View v) {
    view.onFlipClicked();
  }
}
