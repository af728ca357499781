/*
 * Stand-in for the link to the Facebook Messenger app (a host app): when the app was opened from
 * Messenger to pick something to send, shares go back to Messenger. Nothing here opens the app
 * from Messenger, so it stays off unless something sets it.
 */
package flipboard.service;

import android.content.Intent;

import flipboard.model.FeedItem;

public final class FacebookMessengerProxy {
    /** Shares go to Messenger. */
    public static boolean enabled;

    private FacebookMessengerProxy() {
    }

    /**
     * Hands the item's link to Messenger.
     */
    public static void share(Section section, FeedItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage("com.facebook.orca")
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, item.getSourceURL())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FlipboardManager.instance.context.startActivity(intent);
    }
}
