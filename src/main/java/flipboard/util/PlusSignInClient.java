/*
 * Connects a Google API client with Plus scopes chosen by authScopeType (1, 2 or 3), then fetches
 * an OAuth token for the signed-in account and reports it through a SignInCallback. create()
 * passes the activity through a GET_ACCOUNTS permission step before building the client, and the
 * constructor does not connect; reconnect() or disconnect() starts the connection. A failure with
 * a resolution launches it with request code 9000 and is stored for the next reconnect().
 * onConnected fetches the token on a background thread, and token errors become callback messages,
 * a Play Services dialog or a recovery activity under request code 7737.
 */
package flipboard.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.io.IOException;

import rx.functions.Func1;

/**
 * A util class to help sign in user to a Google Plus account for OAuth token.
 */
public final class PlusSignInClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Chooses both the client's scopes in the constructor and the token scope string in
	 * fetchToken().
	 */
	private final int authScopeType;
	/**
	 * Left null for any authScopeType other than 1, 2 or 3; reconnect() then does nothing.
	 */
	private GoogleApiClient plusClient;
	private SignInCallback callback;
	/**
	 * Last failed connection result, kept so reconnect() can relaunch its resolution; cleared
	 * after a token arrives and before each direct connect.
	 */
	private ConnectionResult connectionResult;
	/**
	 * Cast to Activity for resolutions, dialogs and startActivityForResult, so it must be an
	 * Activity or those calls throw ClassCastException.
	 */
	private Context context;
	private Log log = Log.get("GooglePlusSignInClient");

	/**
	 * Retries after a resolution intent could not be sent: values 0 through 3 allow another
	 * connect, so four retries happen before onError is reported.
	 */
	int retryCount = 0;
	/**
	 * Incremented before each getToken attempt and reset to 0 only after a token arrives, so it
	 * counts failed attempts in a row.
	 */
	int authRetryCount = 0;

	/**
	 * Builds the client without connecting it: type 1 asks for the profile scope, 2 for login and
	 * profile, 3 for login only.
	 */
	PlusSignInClient(Context context, int authScopeType, SignInCallback callback) {
		this.context = context;
		this.callback = callback;
		this.authScopeType = authScopeType;

		switch (authScopeType) {
			case 1:
				plusClient = new GoogleApiClient.Builder(context, this, this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE).build();
				break;
			case 2:
				plusClient = new GoogleApiClient.Builder(context, this, this)
						.addApi(Plus.API)
						.addScope(Plus.SCOPE_PLUS_LOGIN)
						.addScope(Plus.SCOPE_PLUS_PROFILE)
						.build();
				break;
			case 3:
				plusClient = new GoogleApiClient.Builder(context, this, this)
						.addApi(Plus.API)
						.addScope(Plus.SCOPE_PLUS_LOGIN)
						.build();
				break;
		}
	}

	/**
	 * The client is built inside map, so one exists only for an activity that the GET_ACCOUNTS
	 * permission transformer passes downstream.
	 */
	public static rx.Observable<PlusSignInClient> create(final FlipboardActivity activity,
											   final int authScopeType, final SignInCallback callback) {
		return rx.Observable.just(activity)
				.compose((rx.Observable.Transformer<FlipboardActivity, FlipboardActivity>) new PermissionRequester$1(activity, "android.permission.GET_ACCOUNTS"))
				.map(new Func1<FlipboardActivity, PlusSignInClient>() {
					@Override
					public PlusSignInClient call(final FlipboardActivity a) {
						return new PlusSignInClient(a, authScopeType, callback);
					}
				})
				;
	}

	/**
	 * Connects directly when there is no stored failure or it has no resolution; otherwise
	 * relaunches the stored resolution with request code 9000 and falls back to a plain connect if
	 * its intent cannot be sent.
	 */
	public void reconnect() {
		if (this.plusClient != null) {
			if (connectionResult == null || !connectionResult.hasResolution()) {
				connectionResult = null;
				this.plusClient.connect();
			} else {
				try {
					connectionResult.startResolutionForResult((Activity) context, 9000);
				} catch (IntentSender.SendIntentException e) {
					// Try reconnecting to the service
					connectionResult = null;
					this.plusClient.connect();
				}
			}
		}
	}

	// Called once a resolution has succeeded (request 9000): the stored failure is cleared and the
	// client connects again.
	public void disconnect() {
		connectionResult = null;
		// Connecting only when not connected means a call on a live client just drops the stored
		// failure.
		if (!plusClient.isConnected()) {
			plusClient.connect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failure without a resolution is only stored; nothing else reacts to it here.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult((Activity) context, 9000);
			} catch (IntentSender.SendIntentException e) {
				if (retryCount <= 3) {
					retryCount++;
					this.plusClient.connect();
				} else {
					String errorMessage = context.getResources().getString(R.string.google_sign_in_plus_client_connect_error);
					callback.onError(errorMessage);
				}
			}
		}
		// Stored even after launching the resolution, so a later reconnect() can replay it if the
		// user does not resolve it.
		connectionResult = result;

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		callback.onConnected();
		FlipboardManager.instance.runInBackground("GooglePlusSignInClient:onConnected", new Runnable() {
			@Override
			public void run() {
				fetchToken();
			}
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
		log.debug("Plus client suspended");
	}

	/**
	 * Builds an oauth2 scope string for authScopeType, blocks on GoogleAuthUtil.getToken for the
	 * current account and reports the token or an error through the callback. After success it
	 * clears the default account and disconnects.
	 */
	public void fetchToken() {
		String emailScope = "https://www.googleapis.com/auth/plus.profile.emails.read";
		StringBuffer scopeBuilderProfile = new StringBuffer("oauth2:")
				.append("profile")
				.append(" ")
				.append(emailScope);
		// Types 2 and 3 append their scopes after the ":api_scope:" suffix of this server
		// client-id string, separated by single spaces; type 1 instead gives "oauth2:profile"
		// followed by a space and the email-read scope.
		StringBuffer scopeBuilderYoutube = new StringBuffer("oauth2:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com")
				.append(":api_scope:");
		String scopePlusSignIn = "https://www.googleapis.com/auth/plus.login";
		String scopePlusStreamRead = "https://www.googleapis.com/auth/plus.stream.read";
		String scopePlusStreamReadWrite = "https://www.googleapis.com/auth/plus.stream.write";
		String scopeCircleReadWrite = "https://www.googleapis.com/auth/plus.circles.write";
		String scopeYouTubeMedia = "https://gdata.youtube.com";

		String scopeCircleRead = "https://www.googleapis.com/auth/plus.circles.read";

		String scopes;
		// Any other type throws here, before the try, so the RuntimeException leaves fetchToken
		// uncaught and authRetryCount is not incremented.
		switch (authScopeType) {
			case 1:
				scopes = scopeBuilderProfile.toString();
				break;
			case 2: {
				StringBuffer scopeBuilderPlusSignIn = scopeBuilderYoutube
						.append(scopePlusSignIn)
						.append(" ")
						.append("profile")
						.append(" ")
						.append(scopePlusStreamRead)
						.append(" ")
						.append(scopePlusStreamReadWrite)
						.append(" ")
						.append(scopeCircleRead)
						.append(" ")
						.append(scopePlusStreamReadWrite)
						.append(" ")
						.append(scopeCircleReadWrite)
				;

				scopes = scopeBuilderPlusSignIn.toString();
				break;
			}
			case 3: {
				StringBuffer scopeBuilderMedia = scopeBuilderYoutube
						.append(scopePlusSignIn)
						.append(" ")
						.append(scopeYouTubeMedia);

				scopes = scopeBuilderMedia.toString();
				break;
			}
			default:
				throw new RuntimeException("The Google Sign-in authScopeType " + authScopeType + " is NOT supported");
		}

		// UserRecoverableAuthException and GooglePlayServicesAvailabilityException extend
		// GoogleAuthException, so they must be caught before it to get their own handling.
		try {
			authRetryCount++;
			String token = com.google.android.gms.auth.GoogleAuthUtil.getToken(context, Plus.AccountApi.getAccountName(plusClient), scopes);

			callback.onTokenReceived(authScopeType, token);
			log.debug("Google Plus SSO token received");
			connectionResult = null;
			// The client can drop its connection while this background call waits, so clearing the
			// default account and disconnecting only happen while still connected.
			if (plusClient.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(plusClient);
				plusClient.disconnect();
			}
			authRetryCount = 0;
		} catch (GooglePlayServicesAvailabilityException playEx) {
			log.debug("Google Plus GooglePlayServicesAvailabilityException " + Plus.AccountApi.getAccountName(plusClient));
			final int statusCode = playEx.getConnectionStatusCode();
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread because fetchToken runs on a background thread; the
					// dialog uses the same request code 7737 as the recovery activity below.
					Dialog alert = GooglePlayServicesUtil
							.getErrorDialog(
									statusCode,
									(Activity) context,
									7737
							);
					alert.show();
				}
			});
		} catch (UserRecoverableAuthException userAuthEx) {
			log.warn("Google Plus UserRecoverableAuthException " + Plus.AccountApi.getAccountName(plusClient) + ",  Message is " + userAuthEx.toString());
			// Failed attempts 1 through 3 open the recovery screen; from the fourth failure in a
			// row the sign-in is reported as aborted.
			if (authRetryCount <= 3) {
				// Let the user resolve the problem through the exception's intent
				((Activity) context).startActivityForResult(
						userAuthEx.getIntent() != null ? new Intent(userAuthEx.getIntent()) : null,
						7737);
			} else {
				String errorMessage = context.getResources().getString(R.string.google_sign_in_error_aborted);
				callback.onError(errorMessage);
			}
		} catch (IOException ioEx) {
			// Network failures are reported as temporary so the user can simply retry.
			log.debug("Google Plus IOException " + Plus.AccountApi.getAccountName(plusClient));
			String errorMessage = context.getResources().getString(R.string.google_sign_in_temporary_error_try_again);
			callback.onError(errorMessage);
		} catch (GoogleAuthException fatalAuthEx) {
			log.warn("Google Plus GoogleAuthException " + Plus.AccountApi.getAccountName(plusClient) + ",  Message is " + fatalAuthEx.toString());
			String errorMessage = context.getResources().getString(R.string.google_sign_in_error_authentication_failed);
			callback.onError(errorMessage);
		} catch (Exception ex) {
			ex.printStackTrace();
			String errorMessage = context.getResources().getString(R.string.google_sign_in_error_aborted);
			callback.onError(errorMessage);
		}
	}

	/**
	 * Removes the token from the local cache so a later getToken fetches a fresh one; it may
	 * block, and failures are only logged.
	 */
	public void clearToken(String token) {
		try {
			com.google.android.gms.auth.GoogleAuthUtil.clearToken(context, token);
		} catch (IOException | GoogleAuthException e) {
			log.warn("Failed to clear Google Plus token %s", e.getMessage());
		}
	}
}
