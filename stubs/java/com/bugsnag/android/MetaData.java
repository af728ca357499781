/*
 * Stand-in for the Bugsnag crash-reporting SDK (com.bugsnag.android; a host service that cannot be reached here):
 * extra values sent with a report, grouped in named tabs.
 */
package com.bugsnag.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {

    final Map<String, Map<String, Object>> tabs = new LinkedHashMap<>();

    public void addToTab(String tabName, String key, Object value) {
        Map<String, Object> tab = tabs.get(tabName);
        if (tab == null) {
            tab = new LinkedHashMap<>();
            tabs.put(tabName, tab);
        }
        tab.put(key, value);
    }

    void addAll(MetaData other) {
        for (Map.Entry<String, Map<String, Object>> tab : other.tabs.entrySet()) {
            for (Map.Entry<String, Object> entry : tab.getValue().entrySet()) {
                addToTab(tab.getKey(), entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public String toString() {
        return tabs.toString();
    }
}
