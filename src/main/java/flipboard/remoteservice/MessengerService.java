/*
 * Bound service that exposes a Messenger so other apps can register and request library items,
 * with IncomingHandler processing their messages. It keeps the registered client messengers and
 * their registration bundles. reply sends each result back as message 3, carrying responseKey,
 * result and, on failure, errorMessage.
 */
package flipboard.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileWatcher;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class MessengerService extends Service {
    public static Log log = Log.get("library server");
    RemoteFileWatcher libraryFeeds;
    /**
     * Initial capacity 1. A messenger can appear more than once if a client registers repeatedly.
     */
    ArrayList<Messenger> clients = new ArrayList<>(1);
    Map<Messenger, Bundle> replyBundles = new ArrayMap<>();
    final Messenger messenger;

    public MessengerService() {
        messenger = new Messenger(new IncomingHandler(this));
    }

    /**
     * Must run on the UI thread, which is why the observer and timeout callbacks post to the main
     * thread first. A send to a dead client is logged and dropped.
     */
    static void reply(MessengerService service, String responseKey, boolean result, Messenger target, String errorMessage) {
        FlipboardUtil.assertUiThread("MessengerService:reply");
        try {
            Message msg = Message.obtain(null, 3);
            // replyTo tells the client which messenger to use for further messages to this
            // service.
            msg.replyTo = service.messenger;
            Bundle replyBundle = new Bundle();
            replyBundle.putString("responseKey", responseKey);
            replyBundle.putBoolean("result", result);
            if (!result) {
                replyBundle.putString("errorMessage", errorMessage);
            }
            msg.setData(replyBundle);
            target.send(msg);
        } catch (RemoteException e) {
            log.error("Message not recieved");
            Log.main.warn("%-e", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The feed file watcher is stored before any message can arrive, so fetch listeners can
        // later remove themselves from it.
        libraryFeeds = FlipboardManager.instance.getFileEntry("externalLibraryFeeds.json");
        return messenger.getBinder();
    }

    /** The errorMessage of a failed reply. */
    enum ErrorMessage {
        TIMEOUT, NO_NETWORK_CONNECTIVITY, INVALID_ARGUMENTS
    }
}
