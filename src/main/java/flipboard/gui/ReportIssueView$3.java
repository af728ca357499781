/*
 * Spinner listener that writes the picked area into the view's selectedArea field. It reads the
 * constant at the selected position from the adapter that fills the area spinner.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;

final class ReportIssueView$3 extends EmptyItemSelectedListener {
  final ReportIssueView reportIssueView;
  final EnumSpinnerAdapter adapter;

  ReportIssueView$3(ReportIssueView reportIssueView, EnumSpinnerAdapter spinnerAdapter) {
    this.reportIssueView = reportIssueView;
    adapter = spinnerAdapter;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    reportIssueView.selectedArea = (ReportIssueView.Area)adapter.getItemAt(position);
  }
}
