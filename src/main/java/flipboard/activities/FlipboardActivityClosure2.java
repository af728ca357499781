/*
 * Builds the content view of the report-issue dialog. It inflates the report_issue layout and
 * shows the screenshot, and it preselects the AML area when the default title is "AML". When an
 * earlier issue is given, it fills every text field and spinner from that issue. Each spinner is
 * set by the ordinal of the enum value parsed from the issue, so the order of each enum must match
 * the order of its spinner entries.
 */
package flipboard.activities;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.LocaleItem;
import flipboard.gui.ReportIssueView;
import flipboard.gui.dialog.CustomViewFactory;
import flipboard.service.JiraClient;

final class FlipboardActivityClosure2 implements CustomViewFactory {
    final Uri screenshot;
    final JiraClient.Issue issue;

    FlipboardActivityClosure2(Uri screenshot, JiraClient.Issue issue) {
        this.screenshot = screenshot;
        this.issue = issue;
    }

    @Override
    public final View createView(Context context) {
        ReportIssueView reportView = (ReportIssueView) View.inflate(context, R.layout.report_issue, null);
        // Any area preset here is replaced by the issue's own project when an issue is given.
        boolean isAml = "AML".equals(FlipboardActivity.getDefaultTitle());
        reportView.attachment.setImageURI(screenshot);
        if (isAml) {
            reportView.area.setSelection(ReportIssueView.Area.AML.ordinal());
        }
        if (issue != null) {
            // Prefill the form from an earlier issue that is being edited
            reportView.reporter.setText(issue.fields.getReporterEmail());
            reportView.summary.setText(issue.fields.summary);
            // Keeps only the first descriptionEnd characters; descriptionEnd must be between 0 and
            // the description length, or substring throws StringIndexOutOfBoundsException.
            reportView.description.setText(issue.fields.description.substring(0, issue.descriptionEnd));
            // valueOf throws IllegalArgumentException if the project key names no Area constant.
            reportView.selectedArea = ReportIssueView.Area.valueOf(issue.fields.project.key);
            reportView.area.setSelection(reportView.selectedArea.ordinal());
            reportView.selectedType = ReportIssueView.Types.fromName(issue.fields.issuetype.id);
            reportView.type.setSelection(reportView.selectedType.ordinal());
            reportView.selectedRepro = ReportIssueView.Repro.fromDisplayName(issue.fields.getReproducibility().id);
            reportView.repro.setSelection(reportView.selectedRepro.ordinal());
            reportView.selectedPriority = ReportIssueView.Priority.fromValue(issue.fields.priority.id);
            reportView.priority.setSelection(reportView.selectedPriority.ordinal());
            String locale = issue.fields.getLocale();
            // Linear search for the issue's locale code: the first match is selected and returned
            // at once. With no match, the locale spinner keeps its default selection.
            for (int i = 0; i < reportView.localeItems.size(); i++) {
                LocaleItem item = reportView.localeItems.get(i);
                if (item.localeCode.equals(locale)) {
                    reportView.selectedLocale = item;
                    reportView.locale.setSelection(i);
                    return reportView;
                }
            }
            return reportView;
        }
        return reportView;
    }
}
