/*
 * Routes the dismissal of the video dialog back to RssChromeClient.onHideCustomView, so closing
 * the dialog also ends the fullscreen custom view.
 */
package flipboard.gui.item;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListenerAdapter;

final class FullscreenDismissListener extends DialogListenerAdapter {

    final RssChromeClient client;

    FullscreenDismissListener(RssChromeClient chrome) {
        client = chrome;
    }

    @Override
    public final void onDismiss(DialogFragment fragment) {
        client.onHideCustomView();
    }
}
