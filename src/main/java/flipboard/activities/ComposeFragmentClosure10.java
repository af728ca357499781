/*
 * Observes an image upload started from the compose screen. Each value it receives is taken as the
 * upload's response string, and the message is posted through FlipboardManager with the saved
 * text, tags, the fragment's section and the relogin handler. A failure dismisses the progress
 * dialog and shows an error dialog that has only an OK button. Completion does nothing.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginHandler;

import java.util.List;

import rx.Observer;

final class ComposeFragmentClosure10 implements Observer {
    final ComposeFragment fragment;
    final ProgressDialogFragment dialog;
    final ServiceReloginHandler service;
    final String text;
    final List tags;

    ComposeFragmentClosure10(ComposeFragment fragment, ProgressDialogFragment dialog, String text, List tags, ServiceReloginHandler service) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.text = text;
        this.tags = tags;
        this.service = service;
    }

    @Override
    public final void onNext(Object obj) {
        String response = (String) obj;
        ComposeFragment.log.info("Upload successful: %s", response);
        // Posts one message for each value received. The progress dialog is left open on this
        // path.
        FlipboardManager.instance.postMessage(this.fragment.referenceUrl, this.text, this.fragment.serviceName, this.tags, response, this.fragment.section, this.service);
    }

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable e) {
        ComposeFragment.log.warn("Uploading image failed: %s", e);
        // The progress dialog is dismissed before the error dialog is shown under the tag "error",
        // so the two are not shown together.
        this.dialog.dismiss();
        SimpleDialogFragment errorDialog = new SimpleDialogFragment();
        errorDialog.setTitle(R.string.compose_upload_failed_title);
        errorDialog.setMessage(R.string.compose_upload_failed_message);
        errorDialog.setNegativeText(R.string.ok_button);
        errorDialog.show(this.fragment.getFragmentManager(), "error");
    }
}
