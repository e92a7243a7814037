package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4's GoogleAnalytics (play-services-analytics-impl, which no
 * registry here serves). Its trackers write their hits to the log; no Analytics server is reached.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics _instance = null;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleAnalytics();
        }
        return _instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
