package flipboard.service;

import android.content.Context;

import flipboard.util.Log;

/**
 * Base class for receiving push notifications from a push service provider
 */
public abstract class PushNotificationHandler {

    public static Log pushLog = Log.get("push notification");

    protected static boolean defaultEnabled = true;

    public Context context;

    public PushNotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Called when a user logs in.
     */
    public abstract void onUserLogin(User user);

    /**
     * Called when a user logs out.
     */
    public abstract void onUserLogout(User user);

    /**
     * Unregisters from the push service.
     */
    public abstract void unregister();

    /**
     * Gets whether push notifications are supported on the current device.
     */
    public abstract boolean isSupported(Context context);

    public static boolean isNotificationAllowed(User user) {
        return !FlipboardManager.instance.shouldShowDataUseDialog && user != null && (user.hasUserId() || defaultEnabled);
    }
}
