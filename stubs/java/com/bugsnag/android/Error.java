/*
 * Stand-in for the Bugsnag crash-reporting SDK (com.bugsnag.android; a host service that cannot be reached here):
 * one report: the exception, its severity, the context and user it happened in, and its metadata.
 */
package com.bugsnag.android;

public class Error {

    final Throwable exception;
    final Severity severity;
    final String context;
    final String userId;
    final MetaData metaData = new MetaData();

    Error(Throwable exception, Severity severity, String context, String userId) {
        this.exception = exception;
        this.severity = severity;
        this.context = context;
        this.userId = userId;
    }

    public void addToTab(String tabName, String key, Object value) {
        metaData.addToTab(tabName, key, value);
    }
}
