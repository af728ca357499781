/*
 * Shows a failure toast on the main thread after a magazine creation request fails. It uses the
 * offline message when the network is down and the generic error message otherwise.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.io.NetworkManager;

final class CreateFailureRunnable implements Runnable {
    final CreateMagazineCallback parent;

    CreateFailureRunnable(CreateMagazineCallback createMagazineCallback) {
        this.parent = createMagazineCallback;
    }

    @Override
    public final void run() {
        String message = !NetworkManager.instance.isOnline() ? parent.owner.activity.getString(R.string.flip_error_offline) : parent.owner.activity.getString(R.string.flip_error_generic);
        parent.owner.activity.getToast().showWithIcon(R.drawable.progress_fail, message);
    }
}
