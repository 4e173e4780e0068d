/*
 * Keeps a single shared holder of analytics Trackers, with one Tracker per Target. initialize
 * replaces the shared instance, and getInstance returns it, which is null until initialize has
 * run. get builds a target's Tracker on its first request from the ga_tracking_id string resource,
 * then returns the cached one.
 */
package com.fenteno.viddownloaderfb;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one analytics Tracker a target, made on first use. initialize must run first
 * (MyApplication.onCreate).
 */
public class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers instance;
    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // The application context is kept so that the holder does not keep alive the Context
        // passed in, for example an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        // A second call replaces the instance, and the trackers cached so far are dropped with it.
        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return instance;
    }

    public synchronized Tracker get(Target target) {
        // The method is synchronized, so two threads cannot both build a Tracker for the same
        // target.
        if (!trackers.containsKey(target)) {
            trackers.put(target, GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id)));
        }
        return trackers.get(target);
    }
}
