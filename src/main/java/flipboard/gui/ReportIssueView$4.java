/*
 * Spinner listener that records the picked reproduction option in selectedRepro. It looks up the
 * constant at that position in the adapter backing the repro spinner.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;

final class ReportIssueView$4 extends EmptyItemSelectedListener {
  final ReportIssueView reportIssueView;
  final EnumSpinnerAdapter adapter;

  ReportIssueView$4(ReportIssueView reportIssueView, EnumSpinnerAdapter spinnerAdapter) {
    this.reportIssueView = reportIssueView;
    adapter = spinnerAdapter;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    reportIssueView.selectedRepro = (ReportIssueView.Repro)adapter.getItemAt(position);
  }
}
