/*
 * Stand-in for the app maker's web-view bridge (com.flipboard.bridge, not taken from a registry):
 * how a bridge turns values into JSON for page scripts and JSON from them back into values.
 */
package com.flipboard.bridge;

public interface BridgeConfig {
    <T> String toJson(T value);

    <T> T fromJson(String json, Class<T> type);
}
