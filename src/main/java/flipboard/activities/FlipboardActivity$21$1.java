/*
 * Dialog listener for the upgrade prompt built in FlipboardActivityClosure21: a positive click
 * opens the stored download URL with an ACTION_VIEW intent started from that closure's activity.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

final class FlipboardActivity$21$1 extends DialogListenerAdapter {
    final FlipboardActivityClosure21 parent;
    final String url;

    FlipboardActivity$21$1(FlipboardActivityClosure21 action, String neverAllowMsg) {
        super();
        this.parent = action;
        this.url = neverAllowMsg;
    }

    @Override
    public final void onPositiveClick(DialogFragment qVar) {
        super.onPositiveClick(qVar);
        // Uri.parse does not check the string; the caller shows this dialog only when the URL is
        // longer than two characters.
        this.parent.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
    }
}
