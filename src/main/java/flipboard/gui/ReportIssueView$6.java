package flipboard.gui;

import android.view.View;
import android.widget.ArrayAdapter;

import flipboard.app.R;
import flipboard.service.JiraClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the user lookup result: no match, one exact match, or a list of suggestions.
 */
final class ReportIssueView$6 implements rx.functions.Action1 {
  final ReportIssueView outer;
  
  ReportIssueView$6(ReportIssueView reportIssueView) {
    outer = reportIssueView;
  }
  
  @Override
  public final void call(Object result) {
    List<JiraClient.User> users = (List<JiraClient.User>) result;
    // An empty result can also come from a failed lookup, which returns an empty list. The
    // reporter text turns red and old suggestions are cleared.
    if (users.isEmpty()) {
      outer.reporterImage.setImageResource(R.drawable.actionsheet_votedown);
      outer.reporterImage.setVisibility(View.VISIBLE);
      outer.reporterLoading.setVisibility(View.GONE);
      outer.reporter.setTextColor(outer.getResources().getColor(R.color.red));
      ArrayAdapter adapter = (ArrayAdapter)outer.reporter.getAdapter();
      if (adapter != null) {
        adapter.clear();
      }
      outer.reporter.dismissDropDown();
    } else if ((users.size() == 1) && (users.get(0).emailAddress.equals(outer.reporter.getText().toString()))) {
      outer.reporterImage.setImageResource(R.drawable.vip_account);
      outer.reporterImage.setVisibility(View.VISIBLE);
      outer.reporterLoading.setVisibility(View.GONE);
      outer.reporter.dismissDropDown();
    }
    else
    {
      // Offer the matching users' email addresses as suggestions
      outer.reporterLoading.setVisibility(View.GONE);
      outer.reporter.dismissDropDown();
      final ArrayList emailAddresses = new ArrayList<>(users.size());
      for (JiraClient.User user : users) {
        emailAddresses.add(user.emailAddress);
      }

      ArrayAdapter usersAdapter = new ArrayAdapter<String>(outer.getContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList(emailAddresses));

      usersAdapter.notifyDataSetChanged();
      outer.reporter.setAdapter(usersAdapter);
      outer.reporter.showDropDown();
    }
  }
}
