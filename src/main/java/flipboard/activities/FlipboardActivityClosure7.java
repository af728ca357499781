/*
 * Listener for the list dialog shown after an issue is created. Item 0 copies the issue's browse
 * link to the clipboard and shows a toast. Item 1 builds a plain-text SEND intent with the key and
 * summary in the subject and the summary plus link in the body, then opens a chooser. Any other
 * index does nothing.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.toolbox.DisplayUtil;

final class FlipboardActivityClosure7 extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final String issueKey;
    final String summary;
    final Uri screenshot;

    FlipboardActivityClosure7(FlipboardActivity activity, String issueKey, String summary, Uri screenshot) {
        super();
        this.activity = activity;
        this.issueKey = issueKey;
        this.summary = summary;
        this.screenshot = screenshot;
    }

    @Override
    public final void onItemSelected(DialogFragment fragment, int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                // The link is a fixed browse prefix followed by the issue key; copying leaves the
                // dialog open.
                DisplayUtil.copyToClipboard(fragment.getActivity(), "https://issues.tracker.example/browse/" + this.issueKey);
                ProgressToast.makeText(fragment.getActivity(), "The link has been copied!", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", "[JIRA](" + this.issueKey + ") " + this.summary);
                intent.putExtra("android.intent.extra.TEXT", this.summary + "\n" + "https://issues.tracker.example/browse/" + this.issueKey);
                // The screenshot is attached only when external storage is mounted and a URI
                // exists; otherwise the message goes out without an attachment.
                if ("mounted".equals(Environment.getExternalStorageState()) && this.screenshot != null) {
                    intent.putExtra("android.intent.extra.STREAM", this.screenshot);
                }
                // The dialog closes for sharing, unlike the copy action.
                fragment.dismiss();
                this.activity.startActivity(Intent.createChooser(intent, "Send email..."));
                return;
            default:
                return;
        }
    }
}
