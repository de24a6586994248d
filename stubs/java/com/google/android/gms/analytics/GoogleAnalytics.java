/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics, Play Services):
 * the library is not served by any registry. Keeps one instance per process, hands out trackers
 * that record hits in memory (no network) and honours the app-level opt-out.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource (the real one reads ga_trackingId etc. from it). */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, configResId);
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
