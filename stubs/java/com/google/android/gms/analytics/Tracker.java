package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics). send() writes each hit's
 * Measurement Protocol parameters, sorted by name, as one Log line, tag "GAv4".
 */
public class Tracker {

    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId) {
        set("&tid", trackingId);
    }

    public void set(String name, String value) {
        params.put(name, value);
    }

    public void setAppName(String value) {
        set("&an", value);
    }

    public void setAppInstallerId(String value) {
        set("&aiid", value);
    }

    public void setAppVersion(String value) {
        set("&av", value);
    }

    public void setScreenName(String value) {
        set("&cd", value);
    }

    /**
     * Sends the tracker's parameters with the hit's over them.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(params);
        sent.putAll(hit);
        Log.i("GAv4", sent.toString());
    }
}
