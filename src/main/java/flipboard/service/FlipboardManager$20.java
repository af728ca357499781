/*
 * Callback for the API token request. Success copies access_token and refresh_token from the JSON
 * into the manager, saves them, and then passes the JSON to the optional caller callback. Failure
 * is logged and forwarded.
 */
package flipboard.service;

import flipboard.model.FLObject;

final class FlipboardManager$20 implements FlapCallback {
	@Override
	public final void notifySuccess(Object resultObject) {
		FLObject json = (FLObject) resultObject;
		this.manager.accessToken = json.getString("access_token");
		this.manager.refreshToken = json.getString("refresh_token");
		// Tokens are stored and saved before the caller is told, so whatever the caller does next
		// already has them.
		this.manager.saveAccessTokens();
		if (this.callback != null) {
			this.callback.notifySuccess(json);
		}
	}

	@Override
	public final void notifyFailure(String errorMessage) {
		FlipboardManager.log.error("failure when requesting api token %s", errorMessage);
		if (this.callback != null) {
			this.callback.notifyFailure(errorMessage);
		}
	}

	FlipboardManager$20(FlipboardManager manager, FlapCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	final FlipboardManager manager;
	final FlapCallback callback;
}
