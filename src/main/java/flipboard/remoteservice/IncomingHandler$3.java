/*
 * Section observer that waits for one terminal message of a load: END_UPDATE, EXCEPTION or
 * RELOGIN. On the first one it removes itself, so each request gets at most one reply from it. It
 * posts the reply work to the main thread, where MessengerService.reply requires it to run; other
 * messages are ignored.
 */
package flipboard.remoteservice;

import android.os.Messenger;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;

final class IncomingHandler$3 implements Observer {
    final IncomingHandler handler;
    final Messenger messenger;
    final String responseKey;

    IncomingHandler$3(IncomingHandler handler, Messenger messenger, String responseKey) {
        this.handler = handler;
        this.messenger = messenger;
        this.responseKey = responseKey;
    }

    @Override
    public final void onNotify(Object sender, Object message, Object arguments) {
        Section section = (Section) sender;
        Section.Message m = (Section.Message) message;
        if (m == Section.Message.END_UPDATE || m == Section.Message.EXCEPTION || m == Section.Message.RELOGIN) {
            section.removeObserver(this);
            FlipboardManager.instance.runOnMainThread(new IncomingHandler$3$1(this, m, section));
        }
    }
}
