/*
 * Listener for the remote config.json. It parses the bytes and copies idiom, China-variant and
 * store overrides onto the top level. It then converts the merged JSON into the manager's
 * ConfigSetting, applies it, and refreshes push settings for a valid user. Debug builds without a
 * valid pin also broadcast quit and open a verify screen. ready is cleared on each load or failure
 * and set only on maintenance.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigSetting;
import flipboard.model.FLObject;
import flipboard.util.Log;

import java.io.IOException;

final class FlipboardManager$21 implements RemoteFileListener {
	@Override
	public final void onFileLoaded(String assetName, byte[] assetBytes, boolean loadedFromCache) throws IOException {
		this.manager.ready = false;
		FLObject configJson = JsonUtils.fromJson(assetBytes, FLObject.class);
		// A null parse result becomes an IOException, and the manager's configSetting is left as
		// it was.
		if (configJson == null) {
			throw new IOException("Invalid config.json");
		}
		if (configJson.has("idioms")) {
			FLObject idiomsObject = configJson.getObject("idioms");
			// Keys from the idiom's block overwrite top-level keys. For example, with top-level
			// "x":1 and idioms.tablet "x":2 on a tablet idiom, x ends as 2. "idioms" is removed
			// only when the current idiom matched.
			if (idiomsObject.has(this.manager.idiom)) {
				FLObject idiomObject = idiomsObject.getObject(this.manager.idiom);
				configJson.putAll((android.support.v4.util.SimpleArrayMap) idiomObject);
				configJson.remove("idioms");
			}
		}
		if (FlipboardManager.isChinaBuild && configJson.has("variants")) {
			FLObject variantsObject = configJson.getObject("variants");
			// Only China builds apply the "china" entry under "variants", with the same overwrite
			// rule, removing "variants" when it matched.
			String variantLocale = "china";
			if (variantsObject.has(variantLocale)) {
				FLObject variantObject = variantsObject.getObject(variantLocale);
				configJson.putAll((android.support.v4.util.SimpleArrayMap) variantObject);
				configJson.remove("variants");
			}
		}
		String storeName = null;
		// Kindle is checked first, so it wins if both store flags are set; other devices skip
		// store merging.
		if (FlipboardManager.isKindle) {
			storeName = "kindle";
		} else if (FlipboardManager.isBarnesAndNoble) {
			storeName = "nook";
		}
		// The lookup key is the literal "stores." plus the store name, e.g. "stores.kindle". After
		// merging, the whole "stores" key is removed.
		if (storeName != null && configJson.has("stores." + storeName)) {
			FLObject storeObject = configJson.getObject("stores." + storeName);
			configJson.putAll((android.support.v4.util.SimpleArrayMap) storeObject);
			configJson.remove("stores");
		}
		// A round trip through JSON text turns the merged FLObject into the typed ConfigSetting
		// before applyConfig reads it.
		this.manager.configSetting = JsonUtils.fromJson(JsonUtils.toJson(configJson), ConfigSetting.class);
		FlipboardManager.applyConfig(this.manager);
		if (this.manager.currentUser != null && this.manager.currentUser.isValidUser()) {
			this.manager.updatePushNotificationSettings(this.manager.currentUser);
		}
		FlipboardActivity activity = this.manager.currentActivity;
		// Requires debug mode, no valid pin and a current activity; the quit broadcast goes out
		// before the verify screen starts.
		if (this.manager.isDebug && !FlipboardManager.hasValidPin()
				&& activity != null) {
			this.manager.sendQuitBroadcast();
			activity.startActivity(GenericFragmentActivity.createIntent(activity,
					"Verify", 18, activity.getScreenName()));
		}
	}

	@Override
	public final void onLoadFailed(String errorMessage) {
		this.manager.ready = false;
		Log.main.warn("fail loading config: %s", errorMessage);
	}

	@Override
	public final void onMaintenance(String errorMessage) {
		// Maintenance sets ready to true, while an ordinary load failure leaves it false.
		this.manager.ready = true;
		Log.main.warn("fail loading config, maintenance: %s", errorMessage);
	}

	FlipboardManager$21(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
