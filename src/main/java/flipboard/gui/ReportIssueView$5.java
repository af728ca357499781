/*
 * Spinner listener that stores the picked locale in selectedLocale. It reads the LocaleItem at the
 * position from the array adapter built over the view's localeItems list.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class ReportIssueView$5 extends EmptyItemSelectedListener {
  final ReportIssueView reportIssueView;
  final ArrayAdapter adapter;

  ReportIssueView$5(ReportIssueView reportIssueView, ArrayAdapter arrayAdapter) {
    this.reportIssueView = reportIssueView;
    adapter = arrayAdapter;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    reportIssueView.selectedLocale = ((LocaleItem)adapter.getItem(position));
  }
}
