/*
 * Ties GCM push registration to user login and logout. On login with notifications allowed, an
 * existing token is re-sent to the server for the new user; if there is none, the device is
 * checked and GCM registration is started. When notifications are not allowed, the token is
 * unregistered on the device and on the server. registerOnServer and unregisterOnServer call
 * ApiService and log the results, and a server success marks the token registered only if it is
 * still the current one. FlipboardGCMIntentService reaches this class through getInstance.
 */
package flipboard.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import flipboard.model.ConfigSetting;
import flipboard.model.FlapObjectResult;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.PushNotificationHandler;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.Log;

import rx.schedulers.Schedulers;

/**
 * To register or unregister a device for push notifications.
 * The device is registered when notifications are allowed for the user.
 */
public final class GcmPushServiceManager extends PushNotificationHandler {

    /**
     * Cached token; getRegistrationId refreshes it from GCMRegistrar on every call.
     */
    private String registrationId = null;

    public GcmPushServiceManager(Context context) {
        super(context);
    }

    @Override
    public final void onUserLogin(final User user) {
        String registeredId = getRegistrationId();
        // A stored token means only the server needs updating; otherwise the device checks below
        // run first.
        if (isNotificationAllowed(user)) {
            if (!TextUtils.isEmpty(registeredId)) {
                // already registered on gcm, just needs to be sent to server
                pushLog.info("switching registration id on server to new user [%s]: %s", user, registeredId);
                registerOnServer(registeredId, user);
            } else {
                ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
                if (isNotificationAllowed(user)) {
                    // check device
                    try {
                        // Each failure here, an UnsupportedOperationException, an
                        // IllegalStateException or a missing c2dm RECEIVE permission, logs and
                        // stops without registering.
                        GCMRegistrar.checkDevice(context);
                    } catch (UnsupportedOperationException e) {
                        Log.main.warn("%-e", e);
                        return;
                    }
                    try {
                        GCMRegistrar.checkManifest(context);
                    } catch (IllegalStateException e) {
                        Log.main.warn("%-e", e);
                        return;
                    }
                    if (!DisplayUtil.hasPermission(context, "com.google.android.c2dm.permission.RECEIVE")) {
                        Log.main.warning("GCM not supported. Device does not have GCM receive permission");
                        return;
                    }

                    if (TextUtils.isEmpty(registeredId)) {
                        // not registered on device
                        pushLog.info("registering");
                        // The sender ID passed here comes from the same config the intent service
                        // uses.
                        GCMRegistrar.resetBackoff(context);
                        GCMRegistrar.register(context, new String[]{configSetting.GoogleNotificationSenderID});
                    } else {
                        // registered on device
                        pushLog.debug("already registered %s", registeredId);
                        if (!GCMRegistrar.isRegisteredOnServer(context)) {
                            // not registered on server
                            pushLog.debug("finish registering on server: %s", user);
                            registerOnServer(registeredId, user);
                        }
                    }
                }
            }
        } else if (!FlipboardManager.instance.shouldShowDataUseDialog && !TextUtils.isEmpty(registeredId)) {
            // unregister device
            if (isGcmSupported()) {
                // Reached only when notifications are not allowed, no data-use dialog is pending
                // and a token exists; the device call needs isGcmSupported, and the server call
                // below does not.
                pushLog.debug("unregistering: %s", registeredId);
                GCMRegistrar.unregister(context);
            }
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                unregisterOnServer(registeredId, user);
            }
        }
    }

    @Override
    public final void onUserLogout(User user) {
        String registeredId = getRegistrationId();
        // Logout removes the token from the server for the outgoing user, but only if that user
        // allowed notifications and a token exists.
        if (isNotificationAllowed(user) && !TextUtils.isEmpty(registeredId)) {
            pushLog.info("switching registration id on server from old user [%s]: %s", user, registeredId);
            unregisterOnServer(registeredId, user);
        }
    }

    @Override
    public final void unregister() {
    }

    @Override
    public final boolean isSupported(Context context) {
        return GCMRegistrar.isRegisteredOnServer(context);
    }

    static GcmPushServiceManager getInstance() {
        GcmPushServiceManager pm;
        PushNotificationHandler registrar = FlipboardManager.instance.pushRegistrar;
        // Logs an error and returns null when the app's push registrar is missing or of another
        // type, so callers must check for null.
        if (registrar == null || !(registrar instanceof GcmPushServiceManager)) {
            pushLog.error("GCMPushServiceManager not available");
            pm = null;
        } else {
            pm = (GcmPushServiceManager) registrar;
        }
        return pm;
    }

    private String getRegistrationId() {
        // Rereads GCMRegistrar.getRegistrationId on every call so the cached value stays current.
        registrationId = GCMRegistrar.getRegistrationId(context);
        return registrationId;
    }

    private boolean isGcmSupported() {
        // True only when neither check throws; an UnsupportedOperationException returns false at
        // once.
        boolean result = false;
        try {
            GCMRegistrar.checkDevice(context);
        } catch (UnsupportedOperationException e) {
            return false;
        }
        try {
            GCMRegistrar.checkManifest(context);
            result = true;

        } catch (IllegalStateException ignore) {
        }
        return result;
    }

    final void registerOnServer(final String registrationId, final User user) {
        if (isNotificationAllowed(user)) {
            ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();

            // The interval is in seconds and converted to milliseconds, so 86400 gives 86,400,000;
            // zero or a negative value falls back to 7 days, 604,800,000 ms.
            if (configSetting.NotificationIdRefreshOnServerInterval > 0) {
                GCMRegistrar.setRegisterOnServerLifespan(context, configSetting.NotificationIdRefreshOnServerInterval * 1000);
            } else {
                GCMRegistrar.setRegisterOnServerLifespan(context, 7 * 24 * 3600 * 1000);
            }

            // Both callbacks compare against GCMRegistrar.getRegistrationId, the same source getRegistrationId
            // reads, so a reply for a token that has since changed does nothing.
            ApiService.getClient().registerNotificationToken(registrationId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SimpleSubscriber<FlapObjectResult>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.main.warn("registerNotification failed: %s", e);
                            // A failed upload of the still-current token leaves it marked as not
                            // registered on the server, so a later login sends it again.
                            if (registrationId.equals(GCMRegistrar.getRegistrationId(context))) {
                                GCMRegistrar.setRegisteredOnServer(context, false);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            if (registrationId.equals(GCMRegistrar.getRegistrationId(context))) {
                                pushLog.info("Device registered on server: %s, %s", user, registrationId);
                                GCMRegistrar.setRegisteredOnServer(context, true);
                            }
                        }
                    });
        }
    }

    private void unregisterOnServer(final String registrationId, final User user) {
        // The registered-on-server flag is cleared first, and the request is sent whether or not
        // notifications are allowed: login calls this for a user who does not allow them.
        GCMRegistrar.setRegisteredOnServer(context, false);
        ApiService.getClient().unregisterNotificationToken(registrationId)
                .subscribeOn(Schedulers.io())
                .subscribe(new SimpleSubscriber<FlapObjectResult>() {
                    @Override
                    public void onCompleted() {
                        // Server results are only logged; local state is not changed either
                        // way.
                        pushLog.info("Device unregistered on server: %s, %s", user, registrationId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.main.warn("unregisterNotification failed: %s", e);
                    }
                });
    }
}
