/*
 * Callback for fetching an API access token from flap that only logs the outcome, debug on success
 * and error with the message on failure.
 */
package flipboard.util;

import flipboard.service.FlapCallback;

final class FlipboardUtilClosure implements FlapCallback {
	@Override
	public final void notifySuccess(Object status) {
		Log.logApi(Log.Level.DEBUG, "Successfully fetched api accesstoken from flap");
	}

	@Override
	public final void notifyFailure(String errorMessage) {
		Log.logApi(Log.Level.ERROR, "Failed to fetch api accesstoken from flap: %s", errorMessage);
	}
}
