/*
 * Main-thread follow-up to a finished section load. It acts only if the client is still
 * registered. On END_UPDATE it updates and saves the section and replies success. On EXCEPTION or
 * RELOGIN it replies failure with the message name as the error text.
 */
package flipboard.remoteservice;

import flipboard.service.Section;

final class IncomingHandler$3$1 implements Runnable {
    final IncomingHandler$3 observer;
    final Section.Message message;
    final Section section;

    IncomingHandler$3$1(IncomingHandler$3 observer, Section.Message message, Section section) {
        this.observer = observer;
        this.message = message;
        this.section = section;
    }

    @Override
    public final void run() {
        if (observer.handler.service.clients.contains(observer.messenger)) {
            if (message == Section.Message.END_UPDATE) {
                section.pickTocItem(null);
                section.touch(true);
                section.save();
                MessengerService.reply(observer.handler.service, observer.responseKey, true, observer.messenger, null);
            } else if (message == Section.Message.EXCEPTION || message == Section.Message.RELOGIN) {
                MessengerService.reply(observer.handler.service, observer.responseKey, false, observer.messenger,
                        message.toString());
            }
        }
    }
}
