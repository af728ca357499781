/*
 * Built like the flip button listener, but passes debounced clicks on the whole row to onClick,
 * which opens the item's detail screen.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SimplePostItemView$$ViewBinder$2 extends DebouncingOnClickListener {
  SimplePostItemView$$ViewBinder$2(SimplePostItemView$$ViewBinder binder, SimplePostItemView view) {
    this.binder = binder;
    this.view = view;
  }

  private final SimplePostItemView$$ViewBinder binder;

  private final SimplePostItemView view;

  @Override
  public final void doClick(View v) {
    view.onClick();
  }
}
