/*
 * Filters log messages against a threshold kept in a static field, so every instance shares it.
 * The threshold defaults to ERROR, so only e and a produce output until setLogLevel lowers it.
 * getLogger creates one shared instance the first time it is called.
 */
package com.zalsarex.libs.prefcompat;

import android.util.Log;

public class Logger {

    private static final String TAG = Pref.class.getSimpleName();

    private static int logLevel = Log.ERROR;

    /**
     * Accepts only levels from VERBOSE to ASSERT. Anything else logs an error and resets the
     * threshold to ERROR, so passing 0 gives ERROR.
     */
    public static void setLogLevel(int _logLevel) {
        if (_logLevel >= Log.VERBOSE && _logLevel <= Log.ASSERT) {
            logLevel = _logLevel;
        } else {
            Log.e(TAG, "Invalid log level. Defaulting to Log.ERROR");
            logLevel = Log.ERROR;
        }
    }

    static Logger sLogger;

    public static Logger getLogger() {
        if (sLogger == null) sLogger = new Logger();

        return sLogger;
    }

    /**
     * A message prints only when the threshold is at or below its level. v, i, d, w and a all emit
     * at debug priority; only e uses error priority.
     */
    public void v(String msg) {
        if (logLevel <= Log.VERBOSE)
            Log.d(TAG, msg);
    }

    public void i(String msg) {
        if (logLevel <= Log.INFO)
            Log.d(TAG, msg);
    }

    public void d(String msg) {
        if (logLevel <= Log.DEBUG)
            Log.d(TAG, msg);
    }

    public void w(String msg) {
        if (logLevel <= Log.WARN)
            Log.d(TAG, msg);
    }

    public void e(String msg) {
        if (logLevel <= Log.ERROR)
            Log.e(TAG, msg);
    }

    public void a(String msg) {
        if (logLevel <= Log.ASSERT)
            Log.d(TAG, msg);
    }
}
