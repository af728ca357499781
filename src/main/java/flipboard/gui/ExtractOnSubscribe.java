/*
 * Creates the observable that PermissionFunc returns once permission is granted. On subscription
 * it fetches page content for the sheet's source URL and starts the subscriber. It then issues a
 * request whose reply ExtractCallback forwards to that same subscriber.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;
import flipboard.util.SectionUpdater;

final class ExtractOnSubscribe implements rx.Observable.OnSubscribe {
    final PermissionFunc parent;

    ExtractOnSubscribe(PermissionFunc permissionFunc) {
        this.parent = permissionFunc;
    }

    @Override
    public final void call(Object data) {
        final rx.Subscriber subscriber = (rx.Subscriber) data;
        final String extractUrl = SectionUpdater.fetchPageContent(parent.owner.activity, parent.url);
        final FlipboardManager fm = FlipboardManager.instance;
        subscriber.onStart();
        fm.fetchInitialData(new ExtractCallback(ExtractOnSubscribe.this, subscriber, extractUrl));
    }
}
