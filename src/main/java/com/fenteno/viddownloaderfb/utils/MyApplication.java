/*
 * Keeps the running Application in a static field set in onCreate, initialises AnalyticsTrackers
 * there, and sends screen-view hits through the APP tracker.
 */
package com.fenteno.viddownloaderfb.utils;

import android.app.Application;

import com.fenteno.viddownloaderfb.AnalyticsTrackers;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class
            .getSimpleName();

    private static MyApplication instance;


    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }


    public void trackScreen(String screenName){
        Tracker tracker = getTracker();

        tracker.setScreenName(screenName);

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // dispatchLocalHits asks Google Analytics to send queued hits now, not at the next
        // scheduled dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();

    }

    public synchronized Tracker getTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsTrackers.initialize( this );
        // The returned tracker is discarded here.
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }





}
