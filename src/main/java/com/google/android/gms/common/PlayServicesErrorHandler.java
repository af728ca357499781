/*
 * Wraps GooglePlayServicesUtil for availability checks and error handling. checkAvailability
 * refines the raw status, getErrorResolutionIntent maps status codes to resolution intents that
 * getErrorPendingIntent wraps, and createUpdatingDialog builds a progress dialog. The one instance
 * is made in the static initializer and returned by getInstance; every other member is static and
 * only reads constants.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.StringResources;
import com.google.android.gms.common.internal.ResolutionIntents;

public final class PlayServicesErrorHandler {
    /**
     * Also embedded in the key that buildPackageKey produces.
     */
    public static final int playServicesVersionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    private static final PlayServicesErrorHandler instance;

    PlayServicesErrorHandler() {
    }

    static {
        instance = new PlayServicesErrorHandler();
    }

    /**
     * Returns the raw status unless the util reports a possible update for that status, in which
     * case 18 replaces it.
     */
    public static int checkAvailability(Context context) {
        int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // 18: services are being updated
        if (GooglePlayServicesUtil.isPlayServicesPossiblyUpdating(context, isGooglePlayServicesAvailable)) {
            return 18;
        }
        return isGooglePlayServicesAvailable;
    }

    /**
     * Shows an indeterminate large progress bar with a message formatted from the app name, and
     * hands the dialog to showDialogFragment under a fixed tag before returning it.
     */
    public static Dialog createUpdatingDialog(Activity activity, OnCancelListener onCancelListener) {
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(progressBar);
        String appName = GooglePlayServicesUtil.getAppName(activity);
        builder.setMessage(activity.getResources().getString(StringResources.common_google_play_services_updating_text, new Object[]{appName}));
        builder.setTitle(StringResources.common_google_play_services_updating_title);
        builder.setPositiveButton("", null);
        AlertDialog create = builder.create();
        GooglePlayServicesUtil.showDialogFragment(activity, onCancelListener, "GooglePlayServicesUpdatingDialog", create);
        return create;
    }

    public static PendingIntent getErrorPendingIntent(Context context, int i, int i2, String str) {
        Intent errorResolutionIntent = getErrorResolutionIntent(context, i, str);
        // i2 is the request code; 268435456 is PendingIntent.FLAG_CANCEL_CURRENT, so a matching
        // earlier PendingIntent is cancelled first. Codes without a resolution intent yield null.
        return errorResolutionIntent == null ? null : PendingIntent.getActivity(context, i2, errorResolutionIntent, 268435456);
    }

    /**
     * Codes 1 and 2 share one install intent carrying the package key; code 3 and code 42 each map
     * to their own intent; any other code yields null.
     */
    public static Intent getErrorResolutionIntent(Context context, int i, String str) {
        switch (i) {
            case 1:
            case 2:
                return ResolutionIntents.installIntent("com.google.android.gms", buildPackageKey(context, str));
            case 3:
                return ResolutionIntents.packageIntent("com.google.android.gms");
            case 42:
                return ResolutionIntents.defaultIntent();
            default:
                return null;
        }
    }

    public static PlayServicesErrorHandler getInstance() {
        return instance;
    }

    public static boolean isUserRecoverableError(int i) {
        return GooglePlayServicesUtil.isUserRecoverableError(i);
    }

    /**
     * Same check that checkAvailability uses to decide on returning 18.
     */
    public static boolean isPlayServicesError(Context context, int i) {
        return GooglePlayServicesUtil.isPlayServicesPossiblyUpdating(context, i);
    }

    public static boolean isPlayServicesInstalled(Context context, String str) {
        return GooglePlayServicesUtil.isUninstalledAppPossiblyUpdating(context, str);
    }

    /**
     * Joins four dash-separated fields; with str "abc", package "com.x" and app version 7 the
     * result is "gcore_<code>-abc-com.x-7". An empty str or null context leaves its field empty,
     * so a null context gives "gcore_<code>---".
     */
    private static String buildPackageKey(Context context, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("gcore_");
        stringBuilder.append(playServicesVersionCode);
        stringBuilder.append("-");
        if (!TextUtils.isEmpty(str)) {
            stringBuilder.append(str);
        }
        stringBuilder.append("-");
        if (context != null) {
            stringBuilder.append(context.getPackageName());
        }
        stringBuilder.append("-");
        if (context != null) {
            try {
                // If the package lookup throws NameNotFoundException, the version is left out and
                // the key ends with "-".
                stringBuilder.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (NameNotFoundException e) {
            }
        }
        return stringBuilder.toString();
    }

    public static void cancelNotifications(Context context) {
        GooglePlayServicesUtil.cancelAvailabilityErrorNotifications(context);
    }
}
