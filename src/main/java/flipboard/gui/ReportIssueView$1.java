/*
 * Spinner listener that copies the chosen report type into the view's selectedType field. It reads
 * the enum constant at the picked position from the same adapter that fills the type spinner.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;

final class ReportIssueView$1 extends EmptyItemSelectedListener {
  final ReportIssueView reportIssueView;
  final EnumSpinnerAdapter adapter;

  ReportIssueView$1(ReportIssueView reportIssueView, EnumSpinnerAdapter spinnerAdapter) {
    this.reportIssueView = reportIssueView;
    adapter = spinnerAdapter;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    reportIssueView.selectedType = (ReportIssueView.Types)adapter.getItemAt(position);
  }
}
