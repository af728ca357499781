/*
 * Click listener for the rate-me no button. It uses the same debouncing base, and each accepted
 * click calls noThanks on the bound view.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class RateMeItemView$$ViewBinder$2 extends DebouncingOnClickListener {
  final RateMeItemView$$ViewBinder binder;
  final RateMeItemView view;

  RateMeItemView$$ViewBinder$2(RateMeItemView$$ViewBinder binder, RateMeItemView view) {
    this.binder = binder;
    this.view = view;
  }

  @Override
  public final void doClick(View v) {
    view.noThanks();
  }
}
