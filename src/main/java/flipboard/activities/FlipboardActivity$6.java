/*
 * Listener for the upload-failure dialog. It carries the issue, screenshot URI, section and items
 * of the failed upload, so the positive button retries that same upload through
 * FlipboardActivity.uploadIssue and the neutral button reopens the report form through
 * showReportDialog.
 */
package flipboard.activities;

import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.JiraClient.Issue;
import flipboard.service.Section;

import java.util.List;

final class FlipboardActivity$6 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final Issue issue;
    final Uri screenshot;
    final Section section;
    final List items;

    FlipboardActivity$6(FlipboardActivity activity, Issue issue, Uri screenshot, Section section, List items) {
        super();
        this.activity = activity;
        this.issue = issue;
        this.screenshot = screenshot;
        this.section = section;
        this.items = items;
    }

    @Override
    public final void onPositiveClick(DialogFragment fragment) {
        fragment.dismiss();
        FlipboardActivity.uploadIssue(this.activity, this.issue, this.screenshot, this.section, this.items);
    }

    @Override
    public final void onNeutralClick(DialogFragment fragment) {
        fragment.dismiss();
        // The host activity is taken from the fragment rather than from the stored field, and the
        // issue is passed so the form is filled from its earlier values.
        FlipboardActivity.showReportDialog((FlipboardActivity) ((SimpleDialogFragment) fragment).getActivity(), this.screenshot, this.section, this.items, this.issue);
    }
}
