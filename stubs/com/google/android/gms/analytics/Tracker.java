package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics tracker: each hit is logged under the tag "Tracker" with the
 * current screen name.
 */
public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", trackingId + " screen=" + screenName + " " + new TreeMap<String, String>(params));
    }
}
