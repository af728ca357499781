/*
 * Rx success action for an issue upload: it casts the result to IssueCreationResult and reports
 * the created issue through showIssueSuccess, with the source name and screenshot captured at
 * construction. The message always names the issue key and user. When the screenshot was not
 * uploaded, it also gives the failure reason.
 */
package flipboard.activities;

import android.net.Uri;

import flipboard.service.IssueCreationResult;
import flipboard.toolbox.Format;

import rx.functions.Action1;

final class FlipboardActivityClosure4 implements Action1 {
    final FlipboardActivity activity;
    final String sourceName;
    final Uri screenshot;

    FlipboardActivityClosure4(FlipboardActivity activity, String sourceName, Uri screenshot) {
        this.activity = activity;
        this.sourceName = sourceName;
        this.screenshot = screenshot;
    }

    @Override
    public final void call(Object result) {
        IssueCreationResult issueCreationResult = (IssueCreationResult) result;
        // Both branches pass the same key, source name and screenshot; only the message text
        // differs.
        if (issueCreationResult.screenshotUploaded) {
            this.activity.showIssueSuccess(issueCreationResult.issueKey, this.sourceName, this.screenshot, Format.format("Created issue with id %s as user %s", issueCreationResult.issueKey, issueCreationResult.user));
        } else {
            this.activity.showIssueSuccess(issueCreationResult.issueKey, this.sourceName, this.screenshot, Format.format("Created issue with id %s as user %s. No screenshot uploaded because %s", issueCreationResult.issueKey, issueCreationResult.user, issueCreationResult.failureReason));
        }
    }
}
