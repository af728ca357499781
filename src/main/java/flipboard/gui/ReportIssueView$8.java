/*
 * Runs on every reporter text change, before the debounce. It shows the busy indicator, hides the
 * status icon and resets the text to black until a lookup result arrives.
 */
package flipboard.gui;

import android.view.View;

import flipboard.app.R;

final class ReportIssueView$8 implements rx.functions.Action1 {
  final ReportIssueView reportIssueView;
  
  ReportIssueView$8(ReportIssueView reportIssueView) {
    this.reportIssueView = reportIssueView;
  }
  
  @Override
  public final void call(Object text) {
    reportIssueView.reporterLoading.setVisibility(View.VISIBLE);
    reportIssueView.reporterImage.setVisibility(View.GONE);
    reportIssueView.reporter.setTextColor(reportIssueView.getResources().getColor(R.color.black));
  }
}
