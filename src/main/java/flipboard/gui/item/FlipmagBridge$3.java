/*
 * Wraps the callback given to getScrollWidth so that the reply is decoded before delivery.
 */
package flipboard.gui.item;

import com.flipboard.bridge.ResultCallback;

final class FlipmagBridge$3 implements ResultCallback {
  final FlipmagBridge owner;

  final ResultCallback callback;

  FlipmagBridge$3(final FlipmagBridge owner, final ResultCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  /**
   * The result must be a String such as "980", which the owner's fromJson turns into the Integer
   * 980.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final void onResult(Object result) {
    callback.onResult(owner.fromJson((String) result, Integer.class));
  }
}
