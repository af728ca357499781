/*
 * Stand-in for the app maker's GoldenGate bridge library (com.flipboard.goldengate, not taken from
 * a registry): the callback a page script's result is delivered to; the app's bridges take it as
 * a com.flipboard.bridge.ResultCallback.
 */
package com.flipboard.goldengate;

import com.flipboard.bridge.ResultCallback;

public interface Callback<T> extends ResultCallback<T> {
}
