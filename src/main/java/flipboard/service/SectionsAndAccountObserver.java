/*
 * Relays FlipboardManager section and account events to the ContentDrawerHandler's observers,
 * translating each one into a ContentDrawerHandlerMessage. Section, magazine and reset events are
 * sent while holding the items lock, so they cannot interleave with ContentGuideListener
 * rebuilding the list under that same lock. Account events clear noAccountAdded, forward the
 * event's data, or both. REMOVE_ACCOUNT is only logged.
 */
package flipboard.service;

import flipboard.toolbox.Observer;

class SectionsAndAccountObserver implements Observer<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Object> {
    final ContentDrawerHandler handler;

    SectionsAndAccountObserver(ContentDrawerHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onNotify(FlipboardManager flipboardManager, FlipboardManager.SectionsAndAccountMessage message, Object data) {
        switch (message) {
            case SECTIONS_CHANGED:
                ContentDrawerHandler.log.info("sections changed received in ContentDrawerHandler");
                synchronized (this.handler.items) {
                    // Observers receive the handler's live list as the value.
                    this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.SECTIONS_INVALIDATED, this.handler.items);
                }
                return;
            case REMOVE_ACCOUNT:
                ContentDrawerHandler.log.info("remove account received in ContentDrawerHandler");
                return;
            case FLIPBOARD_ACCOUNT_UPDATED:
                ContentDrawerHandler.log.info("flipboard account updated in ContentDrawerHandler");
                synchronized (this.handler.items) {
                }
                // The event's data is passed through unchanged as the value.
                this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED, data);
                return;
            case ADD_ACCOUNT:
                ContentDrawerHandler.log.info("add account received in ContentDrawerHandler");
                this.handler.noAccountAdded = false;
                return;
            case RESET_SECTIONS:
                ContentDrawerHandler.log.info("reset sections received in ContentDrawerHandler");
                synchronized (this.handler.items) {
                    // A reset carries no list; the value is null.
                    this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.SECTIONS_RESET, null);
                }
                return;
            case FLIPBOARD_ACCOUNT_CREATED:
                ContentDrawerHandler.log.info("flipboard account created in ContentDrawerHandler");
                // A created account is reported with the same message as an updated one.
                this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED, data);
                return;
            case FLIPBOARD_ACCOUNT_LOGGED_IN:
                ContentDrawerHandler.log.info("flipboard account logged in in ContentDrawerHandler");
                // Logging in counts as having an account, the same as ADD_ACCOUNT.
                this.handler.noAccountAdded = false;
                this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, data);
                return;
            case MAGAZINES_CHANGED:
                synchronized (this.handler.items) {
                    this.handler.observable.notifyObservers(ContentDrawerHandler.ContentDrawerHandlerMessage.SECTIONS_INVALIDATED, this.handler.items);
                }
                return;
            // Any other message is ignored.
            default:
                return;
        }
    }
}
