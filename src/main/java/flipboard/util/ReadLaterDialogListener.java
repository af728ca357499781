/*
 * On the positive button, stores the item on the activity and starts ReadLaterActivity for a
 * result with request code 1, asking it to finish once login succeeds.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ReadLaterActivity;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.FeedItem;

final class ReadLaterDialogListener extends DialogListenerAdapter {
    final FlipboardActivity activity;
    final FeedItem item;

    ReadLaterDialogListener(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.item = feedItem;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        // Stored before launch, so the activity already holds the item while ReadLaterActivity
        // runs.
        this.activity.feedItem = this.item;
        this.activity.startActivityForResult(new Intent(this.activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true), 1);
    }
}
