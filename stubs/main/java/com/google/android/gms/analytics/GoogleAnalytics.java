package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics: no analytics service exists here. It hands out trackers that
 * keep what they are sent, and dispatching sends nothing anywhere.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
    }
}
