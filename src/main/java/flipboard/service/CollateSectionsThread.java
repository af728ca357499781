/*
 * Builds the content drawer's top-level list off the main thread. It may insert fixed favorites
 * entries, asks for the content guide file if the handler is not yet loaded, then blocks until the
 * list is ready and tells observers. It hands off to ContentGuideListener through the handler's
 * items list, which serves as the monitor: the listener sets loaded and calls notify while holding
 * that lock, and this thread waits on it.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigFolder;

class CollateSectionsThread extends Thread {
    final ContentDrawerHandler handler;

    CollateSectionsThread(ContentDrawerHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The notifications entry is added only for a user with an id and with magazines enabled.
        // The same flag tells the listener to keep five leading items instead of four.
        boolean withNotifications = false;
        if (FlipboardManager.instance.currentUser.hasUserId() && !FlipboardManager.isMagazineDisabled()) {
            withNotifications = true;
        }
        ConfigFolder configFolder;
        if (FlipboardApplication.instance.useFavoritesFolders) {
            configFolder = new ConfigFolder();
            configFolder.groupid = "_favorites_";
            configFolder.title = this.handler.context.getString(R.string.profile);
            configFolder.icon = "content_guide_flipboard";
            // Index 0 holds the header added in the ContentDrawerHandler constructor, so the fixed
            // entries fill positions 1 to 3.
            this.handler.items.add(1, configFolder);
            configFolder = new ConfigFolder();
            configFolder.groupid = "_favorites_";
            configFolder.title = this.handler.context.getString(R.string.following_title);
            configFolder.icon = "content_guide_flipboard";
            this.handler.items.add(2, configFolder);
            if (withNotifications) {
                configFolder = new ConfigFolder();
                configFolder.groupid = "_favorites_";
                configFolder.title = this.handler.context.getString(R.string.content_guide_notifications_section_display_name);
                configFolder.icon = "content_guide_notifications";
                this.handler.items.add(3, configFolder);
            }
        }
        if (!this.handler.loaded) {
            FlipboardManager.instance.requestFile("contentGuide.json", new ContentGuideListener(this.handler, withNotifications));
        }
        // wait until the content guide listener has filled the list
        synchronized (this.handler.items) {
            // The loop keeps waiting after any wakeup that comes before loaded is set. An
            // interruption is only logged, and waiting resumes.
            while (!this.handler.loaded) {
                try {
                    this.handler.items.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (this.handler.items != null) {
                this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED, this.handler.items);
            }
        }
    }
}
