/*
 * Reports a failed post on the main thread, only while the activity exists and is resumed. The
 * "uploading" dialog is dismissed and an error dialog with an OK button is shown.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.io.NetworkManager;

final class ComposeFragmentClosure8$2 implements Runnable {
    final ComposeFragmentClosure8 handler;

    ComposeFragmentClosure8$2(ComposeFragmentClosure8 handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        FlipboardActivity activity = this.handler.getActivity();
        if (activity != null && activity.resumed) {
            DialogFragment fragment = (DialogFragment) this.handler.fragment.getFragmentManager().findFragmentByTag("uploading");
            if (fragment != null) {
                fragment.dismiss();
            }
            // Chooses one of four messages: share wording when there is a reference URL, compose
            // wording otherwise, each with an offline variant. For example, a reference URL while
            // offline gives share_error_offline.
            String message = this.handler.fragment.referenceUrl != null ? activity.getString(NetworkManager.instance.isOnline() ? R.string.share_error_generic : R.string.share_error_offline) : activity.getString(NetworkManager.instance.isOnline() ? R.string.compose_error_generic : R.string.compose_error_offline);
            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
            // The title follows the same reference-URL choice as the message.
            simpleDialogFragment.setTitle(this.handler.fragment.referenceUrl != null ? R.string.share_error_title : R.string.compose_error_title);
            simpleDialogFragment.message = message;
            simpleDialogFragment.setNegativeText(R.string.ok_button);
            simpleDialogFragment.show(this.handler.fragment.getFragmentManager(), "error");
        }
    }
}
