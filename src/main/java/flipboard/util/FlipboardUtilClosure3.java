/*
 * Unwraps a flap object result to its payload as a String, throwing FlapException when success is
 * false so the stream reaches onError.
 */
package flipboard.util;

import flipboard.model.FlapObjectResult;
import flipboard.service.FlapException;

final class FlipboardUtilClosure3 implements rx.functions.Func1 {
	@Override
	public final Object call(Object value) {
		FlapObjectResult result = (FlapObjectResult) value;
		if (!result.success) {
			throw new FlapException("Flap returned false");
		}
		return (String) result.result;
	}
}
