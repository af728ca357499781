/*
 * Stand-in for the app maker's web-view bridge (com.flipboard.bridge, not taken from a registry):
 * the base of the app's bridges to the scripts of a page in a WebView. It holds the WebView and
 * the BridgeConfig that converts values to and from JSON; bridges made without a config use the
 * default config (the one the application sets, else a plain org.json one).
 */
package com.flipboard.bridge;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class WebViewBridge {

    private static BridgeConfig defaultConfig = new PlainJsonConfig();

    protected final WebView webView;
    private final BridgeConfig config;

    public WebViewBridge(WebView webView) {
        this(webView, defaultConfig);
    }

    public WebViewBridge(WebView webView, BridgeConfig config) {
        this.webView = webView;
        this.config = config;
    }

    /** The config used by bridges made without one. */
    public static void setDefaultConfig(BridgeConfig config) {
        defaultConfig = config;
    }

    public <T> String toJson(T value) {
        return config.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return config.fromJson(json, type);
    }

    /** JSON for strings, numbers, booleans, maps, collections and arrays, through org.json. */
    private static final class PlainJsonConfig implements BridgeConfig {
        @Override
        public <T> String toJson(T value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof CharSequence) {
                return JSONObject.quote(value.toString());
            }
            Object wrapped = JSONObject.wrap(value);
            return wrapped == null ? "null" : wrapped.toString();
        }

        @Override
        public <T> T fromJson(String json, Class<T> type) {
            try {
                Object value = new JSONTokener(json).nextValue();
                if (value == JSONObject.NULL) {
                    return null;
                }
                if (type == String.class) {
                    return type.cast(value.toString());
                }
                if (value instanceof Number) {
                    Number number = (Number) value;
                    if (type == Integer.class) {
                        return type.cast(number.intValue());
                    } else if (type == Long.class) {
                        return type.cast(number.longValue());
                    } else if (type == Double.class) {
                        return type.cast(number.doubleValue());
                    } else if (type == Float.class) {
                        return type.cast(number.floatValue());
                    }
                }
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
                throw new IllegalArgumentException("Cannot read " + type.getName() + " from JSON " + json);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Malformed JSON: " + json, e);
            }
        }
    }
}
