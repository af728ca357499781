/*
 * Timeout callback posted to the main thread when a fetch request starts. If the requesting client
 * is still registered, it sends a TIMEOUT failure under the request key. A client that
 * unregistered before the delay gets no reply.
 */
package flipboard.remoteservice;

import android.os.Messenger;

final class IncomingHandler$1 implements Runnable {
    final IncomingHandler handler;
    final Messenger messenger;
    final int timeoutSeconds;
    final String key;

    IncomingHandler$1(IncomingHandler handler, Messenger messenger, int timeoutSeconds, String key) {
        this.handler = handler;
        this.messenger = messenger;
        this.timeoutSeconds = timeoutSeconds;
        this.key = key;
    }

    @Override
    public final void run() {
        if (handler.service.clients.contains(messenger)) {
            MessengerService.log.warn("Timeout of %d seconds has occured while fetching items for library, replying error", timeoutSeconds);
            MessengerService.reply(handler.service, key, false, messenger, MessengerService.ErrorMessage.TIMEOUT.toString());
        }
    }
}
