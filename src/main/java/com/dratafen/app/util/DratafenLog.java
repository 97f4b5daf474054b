/*
 * Sends each debug message to Crashlytics as a log line (dropped before
 * CrashlyticsHelper.initialize) and to logcat under one tag, and returns logcat's result.
 */
package com.dratafen.app.util;

import android.util.Log;

public final class DratafenLog {
    private static final String TAG = "Dratafen";

    public static int d(String msg) {
        CrashlyticsHelper.log(msg);
        return Log.d(TAG, msg);
    }

    public static int d(String msg, Throwable tr) {
        CrashlyticsHelper.log(msg, tr);
        return Log.d(TAG, msg, tr);
    }

    private DratafenLog() {

    }
}
