/*
 * Dismiss callback that closes the popover window it was constructed with.
 */
package flipboard.util;

import flipboard.gui.PopoverWindow;
import flipboard.gui.SimpleCallback;

final class FlipboardUtilClosure4 implements SimpleCallback {

	final PopoverWindow dialog;

	FlipboardUtilClosure4(PopoverWindow dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss() {
		dialog.dismiss();
	}
}
