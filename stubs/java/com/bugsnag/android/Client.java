/*
 * Stand-in for the Bugsnag crash-reporting SDK (com.bugsnag.android; a host service that cannot be reached here):
 * builds each report and runs the BeforeNotify callbacks on it, then writes it to the device log,
 * since there is no Bugsnag server to deliver it to.
 */
package com.bugsnag.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Client {

    private static final String TAG = "Bugsnag";

    private final List<BeforeNotify> beforeNotifyTasks = new CopyOnWriteArrayList<>();
    final MetaData metaData = new MetaData();
    private String context;
    String userId;

    public void setContext(String context) {
        this.context = context;
    }

    public void beforeNotify(BeforeNotify beforeNotify) {
        beforeNotifyTasks.add(beforeNotify);
    }

    public void notify(Throwable exception, Severity severity) {
        notify(exception, severity, null);
    }

    public void notify(Throwable exception, Severity severity, MetaData metaData) {
        Error error = new Error(exception, severity, context, userId);
        error.metaData.addAll(this.metaData);
        if (metaData != null) {
            error.metaData.addAll(metaData);
        }
        for (BeforeNotify task : beforeNotifyTasks) {
            if (!task.run(error)) {
                return;
            }
        }
        Log.w(TAG, "Not delivered (" + error.severity + ", context " + error.context + ", user " + error.userId + "): "
                + error.metaData, exception);
    }
}
