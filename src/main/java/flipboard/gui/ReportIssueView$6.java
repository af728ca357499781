/*
 * Updates the reporter field on the main thread with each user lookup result. With no match, the
 * text turns red, a negative icon appears and suggestions are cleared. With one match equal to the
 * typed text, a positive icon appears. Otherwise the matching email addresses fill a new dropdown
 * adapter that is then shown. Every branch hides the busy indicator that the text-change handler
 * showed.
 */
package flipboard.gui;

import android.view.View;
import android.widget.ArrayAdapter;

import flipboard.app.R;
import flipboard.service.JiraClient;

import java.util.ArrayList;
import java.util.List;

final class ReportIssueView$6 implements rx.functions.Action1 {
  final ReportIssueView reportIssueView;
  
  ReportIssueView$6(ReportIssueView reportIssueView) {
    this.reportIssueView = reportIssueView;
  }
  
  @Override
  public final void call(Object result) {
    // A failed search arrives here as an empty list through the error fallback, so errors take the
    // no-match branch.
    List<JiraClient.User> users = (List<JiraClient.User>) result;
    if (users.isEmpty()) {
      reportIssueView.reporterImage.setImageResource(R.drawable.actionsheet_votedown);
      reportIssueView.reporterImage.setVisibility(View.VISIBLE);
      reportIssueView.reporterLoading.setVisibility(View.GONE);
      reportIssueView.reporter.setTextColor(reportIssueView.getResources().getColor(R.color.red));
      ArrayAdapter adapter = (ArrayAdapter)reportIssueView.reporter.getAdapter();
      if (adapter != null) {
        adapter.clear();
      }
      reportIssueView.reporter.dismissDropDown();
    } else if ((users.size() == 1) && (users.get(0).emailAddress.equals(reportIssueView.reporter.getText().toString()))) {
      reportIssueView.reporterImage.setImageResource(R.drawable.vip_account);
      reportIssueView.reporterImage.setVisibility(View.VISIBLE);
      reportIssueView.reporterLoading.setVisibility(View.GONE);
      reportIssueView.reporter.dismissDropDown();
    }
    else
    {
      // Offer the matching users' email addresses as suggestions
      reportIssueView.reporterLoading.setVisibility(View.GONE);
      reportIssueView.reporter.dismissDropDown();
      final ArrayList emailAddresses = new ArrayList<>(users.size());
      for (JiraClient.User user : users) {
        emailAddresses.add(user.emailAddress);
      }

      // A fresh adapter replaces the old one each time, so suggestions never accumulate across
      // lookups.
      ArrayAdapter usersAdapter = new ArrayAdapter<String>(reportIssueView.getContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList(emailAddresses));

      usersAdapter.notifyDataSetChanged();
      reportIssueView.reporter.setAdapter(usersAdapter);
      reportIssueView.reporter.showDropDown();
    }
  }
}
