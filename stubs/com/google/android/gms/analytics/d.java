/*
 * Stand-in for the Google Analytics hit builders (obfuscated HitBuilders): b builds an event hit,
 * a_2 a screen-view hit, each as the parameter map that Tracker keeps.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
    /** Event builder: a(String) sets the event action, a() gives the hit. */
    public static class b {
        private final Map<String, String> hit = new HashMap<String, String>();

        public b() {
            hit.put("&t", "event");
        }

        public b a(String action) {
            hit.put("&ea", action);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    /** Screen-view builder. */
    public static class a_2 {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
