/*
 * Stand-in for the Google Analytics tracker: each hit is kept in hits and logged, with the
 * tracking id and the current screen name, instead of being sent to the analytics service.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
        Log.i("Analytics", "hit " + hit);
    }

    /** The obfuscated name of send. */
    public void a(Map<String, String> params) {
        send(params);
    }

    /** Sets the screen name for the following hits; null clears it. */
    public void a(String screenName) {
        this.screenName = screenName;
    }
}
