/*
 * Subscriber for fire-and-forget view loads: it ignores the emitted view and only prints the stack
 * trace of any load error.
 */
package flipboard.util;

import android.view.View;

import flipboard.toolbox.rx.SimpleSubscriber;

final class ErrorLoggingSubscriber extends SimpleSubscriber<View> {

	ErrorLoggingSubscriber() {
	}

	@Override
	public final void onError(Throwable e) {
		e.printStackTrace();
	}
}
