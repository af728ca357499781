/*
 * Spinner listener that stores the picked priority in the view's selectedPriority field. It takes
 * the constant at that position from the adapter that backs the priority spinner.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;

final class ReportIssueView$2 extends EmptyItemSelectedListener {
  final ReportIssueView reportIssueView;
  final EnumSpinnerAdapter adapter;

  ReportIssueView$2(ReportIssueView reportIssueView, EnumSpinnerAdapter spinnerAdapter) {
    this.reportIssueView = reportIssueView;
    adapter = spinnerAdapter;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    reportIssueView.selectedPriority = (ReportIssueView.Priority)adapter.getItemAt(position);
  }
}
