/*
 * Error fallback for the user search: it prints a message and returns an empty list, so the text
 * stream survives and shows no match.
 */
package flipboard.gui;

import java.util.Collections;

final class ReportIssueView$7$1 implements rx.functions.Func1 {
  final ReportIssueView$7 userLookup;

  ReportIssueView$7$1(ReportIssueView$7 userLookup) {
    this.userLookup = userLookup;
  }
  
  @Override
  public final Object call(Object error) {
    System.out.println("Got error searching Jira");
    return Collections.emptyList();
  }
}
