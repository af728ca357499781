/*
 * Runnable that sets the manager's shared ProgressToast to the under-construction message and
 * shows it. Because it touches a view, Android requires it to run on the main thread.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.ProgressToast;

final class FlipboardManager$14 implements Runnable {
	@Override
	public final void run() {
		ProgressToast progressToast = this.manager.getDialogHelper();
		progressToast.setText(R.string.under_construction_msg);
		progressToast.show();
	}

	FlipboardManager$14(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
