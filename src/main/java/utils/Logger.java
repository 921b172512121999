/*
 * Forwards to android.util.Log: error, warn and info at their own levels, and log at debug level.
 */
package utils;

import android.util.Log;

public abstract class Logger {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
