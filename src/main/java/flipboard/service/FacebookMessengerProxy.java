package flipboard.service;

import android.content.Intent;

import flipboard.model.FeedItem;

/**
 * The link to the Facebook Messenger app: when the app was opened from Messenger to pick something
 * to send, shares go back to Messenger.
 */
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
