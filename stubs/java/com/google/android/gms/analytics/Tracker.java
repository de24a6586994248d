/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics.Tracker): keeps the
 * screen name set on it and records every sent hit in memory instead of dispatching it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final int configResId;
    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker(GoogleAnalytics analytics, int configResId) {
        this.analytics = analytics;
        this.configResId = configResId;
    }

    public void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Merges the tracker's own fields under the hit's and records it, unless the app opted out. */
    public void send(Map<String, String> hit) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> merged = new HashMap<String, String>(params);
        merged.putAll(hit);
        synchronized (sentHits) {
            sentHits.add(Collections.unmodifiableMap(merged));
        }
    }

    /** The hits recorded so far (stand-in only: the real tracker dispatches them). */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<Map<String, String>>(sentHits);
        }
    }
}
