/*
 * Listener for the remote trending searches file. A load parses the bytes as a list of strings
 * into manager.stringList, while failures and maintenance are only logged.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.json.TypeToken;

import java.util.List;

final class FlipboardManager$25 implements RemoteFileListener {
	@Override
	public final void onFileLoaded(String assetName, byte[] assetBytes, boolean loadedFromCache) {
		TypeToken<List<String>> stringListType = new FlipboardManager$25$1(this);
		// The parse result is assigned without a null check, so each load replaces the previous
		// list whatever fromJson returns.
		this.manager.stringList = JsonUtils.fromJson(assetBytes, stringListType);
	}

	@Override
	public final void onLoadFailed(String errorMessage) {
		FlipboardManager.log.warn("fail loading trendingSearches: %s", errorMessage);
	}

	@Override
	public final void onMaintenance(String errorMessage) {
		FlipboardManager.log.warn("fail loading trendingSearches, maintenance: %s", errorMessage);
	}

	FlipboardManager$25(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
