package flipboard.gui;

import android.view.View;

import flipboard.app.R;

/**
 * Runs on each text change before the debounce: it shows the spinner, hides the status icon and
 * resets the text color.
 */
final class ReportIssueView$8 implements rx.functions.Action1 {
  final ReportIssueView outer;
  
  ReportIssueView$8(ReportIssueView reportIssueView) {
    outer = reportIssueView;
  }
  
  @Override
  public final void call(Object text) {
    outer.reporterLoading.setVisibility(View.VISIBLE);
    outer.reporterImage.setVisibility(View.GONE);
    outer.reporter.setTextColor(outer.getResources().getColor(R.color.black));
  }
}
