/*
 * Stand-in for the Google Analytics crash reporter: reports an uncaught throwable as an exception
 * hit through the tracker, then hands it to the handler that was installed before.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", thread.getName() + ": " + throwable);
        hit.put("&exf", "1");
        tracker.send(hit);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
