// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker): keeps its
// settings and logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    final String trackingId;
    String appVersion;
    String screenName;
    boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // Only stored; the SDK's tracker then adds the advertising id to hits.
        advertisingIdCollection = enabled;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", trackingId + " " + screenName + " " + hit);
    }
}
