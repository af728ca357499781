/*
 * Wraps the callback given to getHtml so that the reply is decoded before the caller sees it.
 */
package flipboard.gui.item;

import com.flipboard.bridge.ResultCallback;

final class FlipmagBridge$1 implements ResultCallback {
  final FlipmagBridge owner;

  final ResultCallback callback;

  FlipmagBridge$1(final FlipmagBridge owner, final ResultCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  /**
   * The result must be a String, else a ClassCastException is thrown; it is decoded to a String by
   * the owner's fromJson.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void onResult(Object result) {
    callback.onResult(owner.fromJson((String) result, String.class));
  }
}
