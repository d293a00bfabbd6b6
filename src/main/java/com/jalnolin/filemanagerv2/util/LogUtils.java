/*
 * Sends the app's messages to android.util.Log at error, warning, info or debug priority, picked
 * by which method is called.
 */
package com.jalnolin.filemanagerv2.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log. The one-argument forms log under TAG.
 */
public class LogUtils {

    /**
     * For example, logError(msg) is logged as an error under "FileManager".
     */
    private static final String TAG = "FileManager";

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
