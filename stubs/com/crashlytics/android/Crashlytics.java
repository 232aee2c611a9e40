package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK, which no package registry serves: it is not Crashlytics and
 * reports nothing anywhere. It keeps the calls the app makes and writes them to android.util.Log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
