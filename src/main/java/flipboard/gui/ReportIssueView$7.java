/*
 * Maps each debounced reporter text to a JiraClient user search. The search's errors become an
 * empty list, so one failed search does not end the outer text stream.
 */
package flipboard.gui;

import flipboard.service.JiraClient;

final class ReportIssueView$7 implements rx.functions.Func1 {
  final ReportIssueView reportIssueView;
  
  ReportIssueView$7(ReportIssueView reportIssueView) {
    this.reportIssueView = reportIssueView;
  }
  
  @Override
  public final Object call(Object text) {
    CharSequence charSequence = (CharSequence)text;
    return JiraClient.getJira().findUser(charSequence.toString()).onErrorReturn(new ReportIssueView$7$1(this));
  }
}
