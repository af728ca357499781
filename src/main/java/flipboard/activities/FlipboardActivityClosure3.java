/*
 * Listener for the report-issue dialog whose view FlipboardActivityClosure2 builds. A positive
 * click validates the reporter email, builds a new issue from the form's text and selections,
 * closes the dialog and passes the issue, screenshot, section and items to
 * FlipboardActivity.uploadIssue. A neutral click asks for confirmation before discarding the form,
 * through FlipboardActivity$3$1.
 */
package flipboard.activities;

import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;

import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.gui.ReportIssueView;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.JiraClient.Issue;
import flipboard.service.JiraClient.Issue.Fields.FieldId;
import flipboard.service.JiraClient.Issue.Fields.Project;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;

import java.util.List;

final class FlipboardActivityClosure3 extends DialogListenerAdapter {

    final Uri screenshot;
    final Section section;
    final List items;

    FlipboardActivityClosure3(Uri screenshot, Section section, List items) {
        super();
        this.screenshot = screenshot;
        this.section = section;
        this.items = items;
    }

    @Override
    public final void onPositiveClick(DialogFragment fragment) {
        // Stays null whenever validation fails, which skips the dismiss below and leaves the
        // dialog open for correction.
        Issue issue = null;
        ReportIssueView reportIssueView = (ReportIssueView) ((SimpleDialogFragment) fragment).view;
        String email = reportIssueView.reporter.getText().toString();
        // An empty email and a malformed one both shake the field and show a failure toast, each
        // with its own message.
        if (email.length() == 0) {
            DisplayUtil.createShakeAnimator(reportIssueView.reporter).start();
            ProgressToast.showFailure((FlipboardActivity) reportIssueView.getContext(),
                    reportIssueView.getResources().getString(R.string.report_issue_missing_email));
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Issue newIssue = Issue.create();
            // The area is sent by its enum name, and the type, reproducibility and priority by
            // their value fields.
            newIssue.fields.setReporterEmail(email).setSummary(reportIssueView.summary.getText().toString())
            .setDescription(reportIssueView.description.getText().toString())
            .setProject(Project.of(reportIssueView.selectedArea.name()))
            .setIssuetype(FieldId.of(reportIssueView.selectedType.value))
            .setReproducibility(FieldId.of(reportIssueView.selectedRepro.value)).setLocale(reportIssueView.selectedLocale.localeCode)
            .setPriority(FieldId.of(reportIssueView.selectedPriority.value));
            issue = newIssue;
        } else {
            DisplayUtil.createShakeAnimator(reportIssueView.reporter).start();
            ProgressToast.showFailure((FlipboardActivity) reportIssueView.getContext(),
                    reportIssueView.getResources().getString(R.string.fl_account_reason_invalid_email));
        }
        if (issue != null) {
            // The dialog is closed only once a valid issue exists, and the host activity for the
            // upload is taken from the fragment.
            fragment.dismiss();
            FlipboardActivity.uploadIssue((FlipboardActivity) ((SimpleDialogFragment) fragment).getActivity(), issue, screenshot, section, items);
        }
    }

    @Override
    public final void onNeutralClick(DialogFragment fragment) {
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        simpleDialogFragment.setTitle(R.string.report_issue_onback_title);
        simpleDialogFragment.setMessage(R.string.report_issue_onback_message);
        // Not cancelable and not auto-dismissed, so the confirmation closes only through its
        // listener, which handles both buttons.
        simpleDialogFragment.setCancelable(false);
        simpleDialogFragment.setPositiveText(R.string.report_issue_discard);
        simpleDialogFragment.setNeutralText(R.string.report_issue_stay);
        simpleDialogFragment.autoDismiss = false;
        // The report dialog is handed to the listener so that confirming the discard can close it
        // too.
        simpleDialogFragment.listener = new FlipboardActivity$3$1(this, fragment);
        simpleDialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "issue_confirm_discard");
    }
}
