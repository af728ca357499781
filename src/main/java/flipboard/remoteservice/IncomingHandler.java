/*
 * Message handler of the library service. Clients register with what 1, unregister with what 2,
 * and ask for a category's items with what 3. A fetch posts a timeout and requests
 * externalLibraryFeeds.json with a listener that resolves the section id. fetchSection then
 * attaches an observer and loads the section, and either the observer or the timeout sends the
 * reply. The service's clients list and replyBundles map hold the registrations that those
 * callbacks check before replying.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileWatcher;
import flipboard.service.Section;
import flipboard.toolbox.AppStateHelper;
import flipboard.util.Log;

import java.util.Locale;

final class IncomingHandler extends Handler {
    final MessengerService service;

    IncomingHandler(MessengerService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1:
            // Registering resumes networking. Registering twice adds the messenger twice to the
            // list while the map keeps one entry, so a single unregister leaves the client still
            // listed.
            NetworkManager.instance.refresh();
            MessengerService.log.info("resuming network");
            service.clients.add(message.replyTo);
            service.replyBundles.put(message.replyTo, message.getData());
            break;
        case 2:
            service.clients.remove(message.replyTo);
            service.replyBundles.remove(message.replyTo);
            // The network pauses only when no client remains and the app itself is in the
            // background.
            if (service.clients.isEmpty() && !AppStateHelper.getInstance().isInForeground()) {
                NetworkManager.instance.pause();
                MessengerService.log.info("pausing network");
            }

            break;
        case 3:
            {
                Bundle dataBundle = message.getData();
                MessengerService.log.debug("update triggered: %s",
                        dataBundle.getString("token") + " " + dataBundle.getString("categoryId") + " " +
                                dataBundle.getString("pageKey") + " " + dataBundle.getString("contentType") + " " +
                                dataBundle.getString("country"));
                FLFeedItemContentProvider.ContentType contentType;
                Locale locale;
                try {
                    // A missing contentType, language or country throws NullPointerException, and
                    // an unknown type name throws IllegalArgumentException; both cases reply
                    // INVALID_ARGUMENTS.
                    contentType = FLFeedItemContentProvider.ContentType.valueOf(dataBundle.getString("contentType"));
                    locale = new Locale(dataBundle.getString("language"), dataBundle.getString("country"));
                } catch (IllegalArgumentException | NullPointerException e) {
                    // The key is built as on the success path, for example news_US_TEXT, so the
                    // client can match the error to its request.
                    MessengerService.reply(service, dataBundle.getString("categoryId") + "_" + dataBundle.getString("country") + "_" + dataBundle.getString("contentType"),
                            false, message.replyTo, MessengerService.ErrorMessage.INVALID_ARGUMENTS.toString());
                    break;
                }
                String categoryId = dataBundle.getString("categoryId");
                final String key = categoryId + "_" + dataBundle.getString("country") + "_" + dataBundle.getString("contentType");
                final Messenger messenger = message.replyTo;
                // Config seconds become milliseconds, so 30 gives 30000 ms. The timeout is posted
                // before the file fetch starts.
                final int timeoutSeconds = FlipboardManager.instance.getConfigSetting().FeedFetchLibraryTimeoutInterval;
                FlipboardManager.instance.postDelayedToMain(timeoutSeconds * 1000L, new IncomingHandler$1(this, messenger, timeoutSeconds, key));

                RemoteFileWatcher feeds = FlipboardManager.instance.requestFile("externalLibraryFeeds.json",
                        new IncomingHandler$2(this, messenger, dataBundle, categoryId, locale, contentType, key));
                feeds.fetchRequested = true;
                feeds.fetch(false);
            }
            break;
        default:
            super.handleMessage(message);
            break;
        }
    }

    /**
     * Replies INVALID_ARGUMENTS for a null id. Otherwise it finds the section by remote id,
     * creating it and adding it to the current user as a library section when absent. It attaches
     * an observer that will reply, then loads one page when pageKey is given and the items
     * otherwise, passing the extras bundle b.
     */
    final void fetchSection(String sectionId, final String key, String pageKey, final Bundle b, final Messenger messenger) {
        if (sectionId == null) {
            Log.main.warn("Invalid section id for: %s", key);
            MessengerService.reply(service, key, false, messenger,
                    MessengerService.ErrorMessage.INVALID_ARGUMENTS.toString());
        } else {
            Section section = LibraryItemUrlHandler.findSectionByRemoteId(sectionId);
            if (section == null) {
                Log.main.error("Adding section to Flipboard: " + key);
                section = new Section(sectionId, null, null, null, false);
                section.tocSection.isLibrarySection = true;
                FlipboardManager.instance.currentUser.addSection(section, false, true, null);
            }
            section.addObserver(new IncomingHandler$3(this, messenger, key));
            if (null != pageKey) {
                section.loadPageWithKey(true, pageKey, b);
            } else {
                section.loadItemsWithCallback(true, null, b);
            }
        }
    }
}
