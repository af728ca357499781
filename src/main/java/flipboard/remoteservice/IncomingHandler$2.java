/*
 * Listener for the externalLibraryFeeds.json download started by a fetch request. Whether the file
 * loads, fails or reports maintenance, it goes on with the same section update. It builds API
 * extras from the client's registration bundle and the request token, resolves the section id, and
 * then either starts fetchSection or replies NO_NETWORK_CONNECTIVITY. Afterwards it removes itself
 * from the service's feed watcher.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Messenger;

import flipboard.io.NetworkManager;
import flipboard.service.RemoteFileListener;
import flipboard.util.Log;

import java.util.Locale;

final class IncomingHandler$2 implements RemoteFileListener {
    final IncomingHandler handler;
    final Messenger messenger;
    final Bundle dataBundleAct;
    final String categoryId;
    final Locale locale;
    final FLFeedItemContentProvider.ContentType contentType;
    final String key;

    IncomingHandler$2(IncomingHandler handler, Messenger messenger, Bundle dataBundleAct, String categoryId, Locale locale,
            FLFeedItemContentProvider.ContentType contentType, String key) {
        this.handler = handler;
        this.messenger = messenger;
        this.dataBundleAct = dataBundleAct;
        this.categoryId = categoryId;
        this.locale = locale;
        this.contentType = contentType;
        this.key = key;
    }

    @Override
    public final void onFileLoaded(String key, byte[] result, boolean fromCache) {
        MessengerService.log.info("feeds file ready");
        doSectionUpdate();
    }

    @Override
    public final void onLoadFailed(String key) {
        MessengerService.log.warn("feeds file failed: %s", key);
        doSectionUpdate();
    }

    @Override
    public final void onMaintenance(String key) {
        MessengerService.log.warn("feeds file maintenance: %s", key);
        doSectionUpdate();
    }

    private void doSectionUpdate() {
        Log.main.info("doing the section update");
        // This is the bundle stored when the client registered with message 1. A client that never
        // registered gets an empty extras bundle.
        Bundle user = handler.service.replyBundles.get(messenger);
        Bundle dataBundle = new Bundle();
        if (user != null) {
            // apic, apiv and apit carry the caller's package name, library version and request
            // token into the section load.
            dataBundle.putString("apic", user.getString("AppPackageName"));
            dataBundle.putString("apiv", user.getString("LibraryVersion"));
            dataBundle.putString("apit", dataBundleAct.getString("token"));
        }
        if (NetworkManager.instance.isOnline()) {
            String s = LibraryItemUrlHandler.getSectionIdForLibrary(categoryId, locale, contentType);
            if (s != null) {
                // On success the reply comes later, from the section observer or the timeout, not
                // from here.
                handler.fetchSection(s, key, dataBundleAct.getString("pageKey"), dataBundle, messenger);
            } else {
                // A category with no section id gets the same NO_NETWORK_CONNECTIVITY reply as
                // being offline.
                MessengerService.reply(handler.service, key, false, messenger,
                        MessengerService.ErrorMessage.NO_NETWORK_CONNECTIVITY.toString());
            }
        } else {
            MessengerService.reply(handler.service, key, false, messenger,
                    MessengerService.ErrorMessage.NO_NETWORK_CONNECTIVITY.toString());
        }

        // Runs after every outcome, so this listener answers its request at most once.
        // libraryFeeds is the watcher that onBind obtained for the same file name.
        handler.service.libraryFeeds.removeListener(this);
    }
}
