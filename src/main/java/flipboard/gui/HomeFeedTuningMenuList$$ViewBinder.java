/*
 * Connects a HomeFeedTuningMenuList to its inflated layout. bind looks up the mute row, the mute
 * text view and the report row by id and stores them in the list's fields. It gives both rows
 * debounced click listeners that call onMuteSource and onReport. unbind clears the three view
 * fields.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class HomeFeedTuningMenuList$$ViewBinder<T extends HomeFeedTuningMenuList> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The row lookups fail with the quoted description if the id is missing. The click listener is
    // attached to the row view itself, so a tap anywhere on the row triggers the action.
    view = finder.findRequiredView(source, R.id.tuning_mute_row, "field 'muteRow' and method 'onMuteSource'");
    target.muteRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMuteSource();
      }
    });
    view = finder.findRequiredView(source, R.id.tuning_mute_source, "field 'muteSourceTextView'");
    target.muteSourceTextView = finder.castView(view, R.id.tuning_mute_source, "field 'muteSourceTextView'");
    view = finder.findRequiredView(source, R.id.tuning_report_row, "field 'reportRow' and method 'onReport'");
    target.reportRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReport();
      }
    });
  }

  /**
   * The click listeners set in bind stay attached to the row views after unbind.
   */
  @Override public void unbind(T target) {
    target.muteRow = null;
    target.muteSourceTextView = null;
    target.reportRow = null;
  }
}
