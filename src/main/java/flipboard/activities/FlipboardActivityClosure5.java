/*
 * Rx error action for an issue upload. For every error, it shows a non-cancelable failure dialog
 * with retry and edit buttons wired to FlipboardActivity$6. That listener receives the same issue,
 * screenshot, section and items, so either choice starts from the failed report.
 */
package flipboard.activities;

import android.net.Uri;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.JiraClient.Issue;
import flipboard.service.Section;

import java.util.List;

import rx.functions.Action1;

final class FlipboardActivityClosure5 implements Action1 {
    final FlipboardActivity activity;
    final Issue issue;
    final Uri screenshot;
    final Section section;
    final List items;

    FlipboardActivityClosure5(FlipboardActivity activity, Issue issue, Uri screenshot, Section section, List items) {
        this.activity = activity;
        this.issue = issue;
        this.screenshot = screenshot;
        this.section = section;
        this.items = items;
    }

    @Override
    public final void call(Object error) {
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        simpleDialogFragment.setTitle(R.string.uploading_issue_report_failed_title);
        // Not cancelable, so the user has to choose either retry or edit.
        simpleDialogFragment.setCancelable(false);
        simpleDialogFragment.setPositiveText(R.string.retry_button);
        simpleDialogFragment.setNeutralText(R.string.report_issue_edit);
        simpleDialogFragment.listener = new FlipboardActivity$6(activity, issue, screenshot, section, items);
        simpleDialogFragment.show(activity.getSupportFragmentManager(), "issue_failure_fragment");
    }
}
