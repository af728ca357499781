/*
 * Callbacks a PlusSignInClient uses to report connection, a token or an error message.
 */
package flipboard.util;

public interface SignInCallback {
	public void onError(String message);
	public void onTokenReceived(int authScopeType, String token);
	public void onConnected();
}
