/*
 * Click listener for the rate-me yes button. Butter Knife's debouncing base ignores a click that
 * follows too closely on another, and each accepted click calls rateMe on the view.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class RateMeItemView$$ViewBinder$1 extends DebouncingOnClickListener {
  final RateMeItemView$$ViewBinder binder;
  final RateMeItemView view;

  RateMeItemView$$ViewBinder$1(RateMeItemView$$ViewBinder binder, RateMeItemView view) {
    this.binder = binder;
    this.view = view;
  }

  @Override
  public final void doClick(View v) {
    view.rateMe();
  }
}
