/*
 * Listener for the remote dynamic strings file that keeps only one locale's strings. When the
 * bytes did not come from cache and a per-locale file exists, it parses that file instead.
 * Otherwise it parses the full multi-language JSON, picks one locale's object, and writes it to
 * the per-locale file on a background thread. The result replaces manager.dynamicStrings and the
 * elapsed time is logged.
 */
package flipboard.service;

import flipboard.usage.UsageTracker;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

final class FlipboardManager$24 implements RemoteFileListener {
	@Override
	public final void onFileLoaded(String assetName, byte[] assetBytes, boolean loadedFromCache) throws FileNotFoundException {
		try {
			long time = System.currentTimeMillis();
			FLObject dynamicString = null;

			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String languageCountry = locale.toString();
			String localeKey = Flap.mapLanguage(language, languageCountry);

			// The per-locale path is the cache entry's local path with the locale string appended,
			// e.g. "/cache/strings" plus "en_US" gives "/cache/stringsen_US". A cache entry for
			// assetName must exist.
			String filePath = manager.cacheEntries.get(assetName).localFile.getAbsolutePath() + languageCountry;
			File dynamicFile = new File(filePath);
			if (!loadedFromCache && dynamicFile.exists()) {
				FlipboardManager.log.warn("Only loading the relevant language");
				FileInputStream inputStream = new FileInputStream(dynamicFile);
				try {
					dynamicString = JsonUtils.fromJson(inputStream, FLObject.class);
				} catch (ArrayIndexOutOfBoundsException err) {
					UsageTracker.logPerformance(UsageEvent.EventAction.unwanted,
							"loadDynamicStrings_parseFLObject_ArrayIndexOutOfBoundsException");
					dynamicFile.delete();
				}
			} else {
				FlipboardManager.log.warn("Have to load all languages this time");
				FLObject dynamicStringData = JsonUtils.fromJson(assetBytes, FLObject.class);
				// If the full parse returns null, nothing is written and dynamicStrings is set to
				// null.
				if (dynamicStringData != null) {
					// For locale en_US the lookup tries "en_US", then the key from mapLanguage,
					// then "en" ("zh-Hans" on China builds). If none exist it uses an empty
					// FLObject.
					if (dynamicStringData.has(languageCountry)) {
						dynamicString = dynamicStringData.getObject(languageCountry);
					} else if (dynamicStringData.has(localeKey)) {
						dynamicString = dynamicStringData.getObject(localeKey);
					} else {
						String fallbackLanguage = FlipboardManager.isChinaBuild ? "zh-Hans" : "en";
						if (dynamicStringData.has(fallbackLanguage)) {
							dynamicString = dynamicStringData.getObject(fallbackLanguage);
						} else {
							Log.main.warn("unable to find dynamic strings for %s: keys=%s", localeKey,
									dynamicStringData.keySet());
							dynamicString = new FLObject();
						}
					}

					// Even the empty fallback is written, so the next qualifying load reads that
					// empty object from the per-locale file.
					new FlipboardManager$24$1(this, "write-localized-dynamicstrings", dynamicFile, dynamicString)
							.start();
				}
			}

			this.manager.dynamicStrings = dynamicString;
			FlipboardManager.log.debug("Loading strings took %s ms", Long.valueOf(System.currentTimeMillis() - time));
		} catch (IOException e) {
			FlipboardManager.log.warn("failed to parse dynamicStrings.json: %-E", new Object[]{e});
			throw e;
		}
	}

	@Override
	public final void onLoadFailed(String errorMessage) {
		FlipboardManager.log.warn("fail loading dynamicStrings: %s", errorMessage);
	}

	@Override
	public final void onMaintenance(String errorMessage) {
		FlipboardManager.log.warn("fail loading dynamicStrings, maintenance: %s", errorMessage);
	}

	FlipboardManager$24(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
