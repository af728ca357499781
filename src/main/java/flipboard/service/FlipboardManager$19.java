/*
 * Callback for the API client-id request. Success chains straight into requesting an API token
 * with the same caller callback. Failure forwards the message unless no callback was given.
 */
package flipboard.service;

import flipboard.util.Log;

final class FlipboardManager$19 implements FlapCallback {
	@Override
	public final void notifySuccess(Object resultObject) {
		Log.logApi(Log.Level.DEBUG, "Got api client id");
		// The client-id result is not passed on; the caller hears back only once the token request
		// finishes.
		this.manager.requestApiToken(this.callback);
	}

	@Override
	public final void notifyFailure(String errorMessage) {
		if (this.callback != null) {
			this.callback.notifyFailure(errorMessage);
		}
	}

	FlipboardManager$19(FlipboardManager manager, FlapCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	final FlipboardManager manager;
	final FlapCallback callback;
}
