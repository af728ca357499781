/*
 * Replaces an error with a new default FlapObjectResult for the subscriber.
 */
package flipboard.activities;

import flipboard.model.FlapObjectResult;

final class FlipboardAuthenticatorFragment$2 implements rx.functions.Func1 {
   @Override
   public final Object call(Object t) {
      return new FlapObjectResult();
   }
}
