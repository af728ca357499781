/*
 * Stand-in for the app maker's web-view bridge (com.flipboard.bridge, not taken from a registry):
 * receives a value that a page script handed back to the app.
 */
package com.flipboard.bridge;

public interface ResultCallback<T> {
    void onResult(T result);
}
