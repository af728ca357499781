/*
 * Stand-in for the Bugsnag crash-reporting SDK (com.bugsnag.android; a host service that cannot be reached here):
 * how bad a reported error is.
 */
package com.bugsnag.android;

public enum Severity {
    ERROR, WARNING, INFO
}
