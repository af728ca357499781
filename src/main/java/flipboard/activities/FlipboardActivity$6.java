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

    FlipboardActivity$6(FlipboardActivity activityEight, Issue issueEight, Uri uriEight, Section sectionEight, List listEight) {
        super();
        this.activity = activityEight;
        this.issue = issueEight;
        this.screenshot = uriEight;
        this.section = sectionEight;
        this.items = listEight;
    }

    @Override
    public final void onPositiveClick(DialogFragment fragment) {
        fragment.dismiss();
        FlipboardActivity.uploadIssue(this.activity, this.issue, this.screenshot, this.section, this.items);
    }

    @Override
    public final void onNeutralClick(DialogFragment fragment) {
        fragment.dismiss();
        FlipboardActivity.showReportDialog((FlipboardActivity) ((SimpleDialogFragment) fragment).getActivity(), this.screenshot, this.section, this.items, this.issue);
    }
}
