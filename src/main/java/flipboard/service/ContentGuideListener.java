/*
 * Receives the content guide file requested by CollateSectionsThread and rebuilds the handler's
 * item list from it. It first reorders the guide's folders. Then, under the items lock, it keeps
 * the fixed leading entries, inserts a "discover more" header and the guide folders, combines
 * bricks, sets loaded and wakes the waiting loader thread before notifying observers. Load
 * failures and maintenance only send FAIL_FETCH_SECTIONS.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.GuideSwitch;
import flipboard.util.Log;

import java.util.List;

class ContentGuideListener implements RemoteFileListener {
    final boolean withNotifications;
    final ContentDrawerHandler handler;

    ContentGuideListener(ContentDrawerHandler handler, boolean withNotifications) {
        this.handler = handler;
        this.withNotifications = withNotifications;
    }

    @Override
    public final void onFileLoaded(String fileName, byte[] data, boolean fromCache) {
        // Marks the list as not ready while it is rebuilt. Both exits below set it true again.
        this.handler.loaded = false;
        ConfigContentGuide configContentGuide = JsonUtils.fromJson(data, ConfigContentGuide.class);
        if (configContentGuide == null || configContentGuide.sections == null) {
            Log.main.error("Failed to load valid content guide, it or its sections is null");
            // On bad data, the current list is kept and a waiting loader thread is woken.
            synchronized (this.handler.items) {
                this.handler.loaded = true;
                this.handler.items.notify();
            }
            return;
        }
        List<ConfigFolder> list = configContentGuide.sections;
        FlipboardManager.instance.setCurrentEdition(configContentGuide.editions);
        for (int i = 0; i < list.size(); i++) {
            ConfigFolder configFolder = list.get(i);
            // With more than one edition, the "new" folder moves to the front and gets a
            // GuideSwitch child. Removing it and then inserting at 0 shifts the later folders back
            // to their places, so the loop continues with the next one.
            if (configFolder.isGroup("new") && configContentGuide.editions.size() > 1) {
                list.remove(i);
                GuideSwitch guideSwitch = new GuideSwitch();
                configFolder.getChildren().add(guideSwitch);
                list.add(0, configFolder);
            } else if (configFolder.isGroup("simplifiedui")) {
                // Decrementing i makes the loop check the folder that slid into the removed slot.
                list.remove(i--);
            }
        }
        synchronized (this.handler.items) {
            // keep only the leading fixed items, then append the guide sections after a header
            int keep = this.withNotifications ? 5 : 4;
            if (this.handler.items.size() < keep) {
                keep = this.handler.items.size();
            }
            if (this.handler.items.size() > keep) {
                for (int size = this.handler.items.size() - 1; size >= keep; size--) {
                    this.handler.items.remove(size);
                }
            }
            keep = Math.min(this.handler.items.size(), keep);
            String string = this.handler.context.getResources().getString(R.string.content_guide_discover_more_master_section_title);
            // an existing "discover more" header marks where the guide sections go
            for (int index = 0; index < keep; index++) {
                if (string.equalsIgnoreCase(this.handler.items.get(index).getTitle())) {
                    keep = index;
                }
            }
            while (this.handler.items.size() > keep) {
                this.handler.items.remove(keep);
            }
            this.handler.items.add(keep, new ContentDrawerListItemHeader(string, null));
            this.handler.items.addAll(keep + 1, list);
            // combineBricks returns the same list instance, so the monitor the loader thread waits
            // on does not change.
            this.handler.items = ContentDrawerHandler.combineBricks(this.handler.items);
            this.handler.loaded = true;
            this.handler.items.notify();
            this.handler.observable.notifyObservers(FlipboardApplication.instance.useFavoritesFolders ? ContentDrawerHandler.ContentDrawerHandlerMessage.SECTIONS_INVALIDATED : ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, this.handler.items);
        }
    }

    @Override
    public final void onLoadFailed(String message) {
        ContentDrawerHandler.log.warning("fail loading sections.json: %s", message);
        // Sends only the failure message; neither the item list nor the loaded flag is touched
        // here.
        this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.FAIL_FETCH_SECTIONS, message);
    }

    @Override
    public final void onMaintenance(String message) {
        ContentDrawerHandler.log.warning("fail loading sections.json, maintenance: %s", message);
        this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.FAIL_FETCH_SECTIONS, message);
    }
}
