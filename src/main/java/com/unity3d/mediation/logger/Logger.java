/*
 * Static helpers that write to Android's log under one fixed tag, at info, debug, warning and
 * error levels. The private constructor keeps the class from being instantiated.
 */
package com.unity3d.mediation.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "UnityMediation";

    private Logger() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Uses the throwable's string form as the message, or "null" when the throwable is null.
     */
    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Logs at info level, the same as info.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs at error level, the same as error with a message and a throwable.
     */
    public static void logException(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
