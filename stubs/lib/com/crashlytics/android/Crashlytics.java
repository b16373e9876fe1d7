package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting kit (not served here): a kit object to hand to
 * Fabric.with, and logException, which writes the exception to the Android log.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
