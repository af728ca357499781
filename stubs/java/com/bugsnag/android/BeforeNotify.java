/*
 * Stand-in for the Bugsnag crash-reporting SDK (com.bugsnag.android; a host service that cannot be reached here):
 * runs before each report; it may add to the report, and returning false drops it.
 */
package com.bugsnag.android;

public interface BeforeNotify {
    boolean run(Error error);
}
