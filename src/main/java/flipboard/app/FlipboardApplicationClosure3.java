/*
 * Gives the bridge its JSON conversion by passing values and strings straight to JsonUtils: toJson
 * serializes any value, and fromJson parses into the requested class.
 */
package flipboard.app;

import com.flipboard.bridge.BridgeConfig;

import flipboard.json.JsonUtils;

final class FlipboardApplicationClosure3 implements BridgeConfig {
	final FlipboardApplication application;

	FlipboardApplicationClosure3(FlipboardApplication application) {
		this.application = application;
	}

	@Override
	public final <T> String toJson(T value) {
		return JsonUtils.toJson(value);
	}

	@Override
	public final <T> T fromJson(String json, Class<T> type) {
		return JsonUtils.fromJson(json, type);
	}
}
