/*
 * Listener for the remote services file. It parses the bytes into ConfigServices and filters the
 * main service list. Each main service is marked fromServer and indexed by id, together with the
 * read-later services, in a new map that replaces serviceMap. The manager's services field
 * receives the read-later list, or an empty list when there is none.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

final class FlipboardManager$22 implements RemoteFileListener {
	@Override
	public final void onFileLoaded(String assetName, byte[] assetBytes, boolean loadedFromCache) {
		// The map is filled locally and assigned only at the end, so serviceMap is swapped whole
		// rather than edited in place.
		ConcurrentHashMap<String, ConfigService> serviceMap = new ConcurrentHashMap<String, ConfigService>();
		this.manager.configServices = JsonUtils.fromJson(assetBytes, ConfigServices.class);
		// A null parse still overwrites configServices with null, but services and serviceMap keep
		// their previous values.
		if (this.manager.configServices != null) {
			this.manager.configServices.services = FlipboardManager.filterServices(this.manager.configServices.services);
			// filterServices must return a non-null list, since it is iterated directly.
			for (ConfigService configService : this.manager.configServices.services) {
				configService.fromServer = true;
				serviceMap.put(configService.id, configService);
			}
			if (this.manager.configServices.readLaterServices != null) {
				for (ConfigService configService : this.manager.configServices.readLaterServices) {
					// Read-later entries are added after the main ones, so an id present in both
					// maps to the read-later entry. Read-later entries are not marked fromServer.
					serviceMap.put(configService.id, configService);
				}
				this.manager.services = this.manager.configServices.readLaterServices;
			} else {
				this.manager.services = new ArrayList<ConfigService>();
			}
			this.manager.serviceMap = serviceMap;
		}
	}

	@Override
	public final void onLoadFailed(String errorMessage) {
		FlipboardManager.log.warn("fail loading services: %s", errorMessage);
	}

	@Override
	public final void onMaintenance(String errorMessage) {
		FlipboardManager.log.warn("fail loading services, maintenance: %s", errorMessage);
	}

	FlipboardManager$22(FlipboardManager manager) {
		this.manager = manager;
	}

	final FlipboardManager manager;
}
