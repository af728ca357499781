/*
 * Handler that logs each message it receives as an error. Runnables posted to it still run,
 * because Handler dispatches those without calling handleMessage.
 */
package flipboard.service;

import android.os.Handler;
import android.os.Message;

import flipboard.util.Log;

final class FlipboardManager$12$1 extends Handler {
	@Override
	public final void handleMessage(Message message) {
		Log.main.error("Message: %s entirely unexpected!", message);
	}

	FlipboardManager$12$1(FlipboardManager$12 parent) {
		this.parent = parent;
	}

	final FlipboardManager$12 parent;
}
