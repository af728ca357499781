/*
 * Stand-in for the Bugsnag crash-reporting SDK (com.bugsnag.android; a host service that cannot be reached here):
 * the static front of the one Client.
 */
package com.bugsnag.android;

public final class Bugsnag {

    private static final Client client = new Client();

    private Bugsnag() {
    }

    public static Client getClient() {
        return client;
    }

    public static void beforeNotify(BeforeNotify beforeNotify) {
        client.beforeNotify(beforeNotify);
    }

    public static void setUserId(String id) {
        client.userId = id;
    }

    public static void addToTab(String tab, String key, Object value) {
        client.metaData.addToTab(tab, key, value);
    }
}
