/*
 * Click listener for the rate-me support link. The debouncing base filters rapid repeat clicks,
 * and each accepted click calls support on the bound view.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class RateMeItemView$$ViewBinder$3 extends DebouncingOnClickListener {
  final RateMeItemView$$ViewBinder binder;
  final RateMeItemView view;

  RateMeItemView$$ViewBinder$3(RateMeItemView$$ViewBinder binder, RateMeItemView view) {
    this.binder = binder;
    this.view = view;
  }

  @Override
  public final void doClick(View v) {
    view.support();
  }
}
