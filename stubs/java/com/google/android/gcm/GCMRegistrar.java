/*
 * Stand-in for the GCM client library (com.google.android.gcm; push messaging is a host service that cannot be reached here):
 * registration makes a registration id locally, keeps it in the preferences and hands it to the
 * app's GCMBaseIntentService, as a registration through the GCM servers would; it also keeps
 * whether the app has told its own server of the id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
    private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    private static final String PROPERTY_BACKOFF = "backoff";
    private static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 7L * 24 * 3600 * 1000;
    private static final int DEFAULT_BACKOFF_MS = 3000;

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when the device cannot take push messages. */
    public static void checkDevice(Context context) {
        if (android.os.Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + android.os.Build.VERSION.SDK_INT + ")");
        }
    }

    /** Throws IllegalStateException when the app declares no GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        intentServiceClassName(context);
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String registrationId = UUID.randomUUID().toString();
        context.startService(new Intent(ACTION_REGISTRATION)
                .setClassName(context, intentServiceClassName(context))
                .putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void unregister(Context context) {
        context.startService(new Intent(ACTION_REGISTRATION)
                .setClassName(context, intentServiceClassName(context))
                .putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    public static void resetBackoff(Context context) {
        prefs(context).edit().putInt(PROPERTY_BACKOFF, DEFAULT_BACKOFF_MS).apply();
    }

    /** The registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        long lifespan = prefs(context).getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
        prefs(context).edit()
                .putBoolean(PROPERTY_ON_SERVER, flag)
                .putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, System.currentTimeMillis() + lifespan)
                .apply();
    }

    /** Whether the app's server was told of the id, within the lifespan. */
    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = prefs(context);
        boolean onServer = prefs.getBoolean(PROPERTY_ON_SERVER, false);
        if (onServer && System.currentTimeMillis() > prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1)) {
            return false;
        }
        return onServer;
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        prefs(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String intentServiceClassName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    try {
                        if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                            return service.name;
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        throw new IllegalStateException("No GCMBaseIntentService declared in the manifest of " + context.getPackageName());
    }
}
