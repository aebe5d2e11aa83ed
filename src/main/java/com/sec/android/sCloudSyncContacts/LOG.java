package com.sec.android.sCloudSyncContacts;

import android.util.Log;

/**
 * Log messages wrapper.
 */
public class LOG {
    /**
     * Every method except f is a no-op while this stays false, and nothing in this class sets it
     * to true.
     */
    private static boolean bLogEnabled = false;

    /**
     * send a info log message
     *
     * @param Tag String
     * @param msg String
     */
    public static void i(String Tag, String msg) {
        if (bLogEnabled) {
            Log.i(Tag, msg);
        }
    }

    /**
     * send a debug log message
     *
     * @param Tag String
     * @param msg String
     */
    public static void d(String Tag, String msg) {
        if (bLogEnabled) {
            Log.d(Tag, msg);
        }
    }

    /**
     * send a verbose log message
     *
     * @param Tag String
     * @param msg String
     */
    public static void v(String Tag, String msg) {
        if (bLogEnabled) {
            Log.v(Tag, msg);
        }
    }

    /**
     * send a warning log message
     *
     * @param Tag String
     * @param msg String
     */
    public static void w(String Tag, String msg) {
        if (bLogEnabled) {
            Log.w(Tag, msg);
        }
    }

    /**
     * send a error log message
     *
     * @param Tag String
     * @param msg String
     */
    public static void e(String Tag, String msg) {
        if (bLogEnabled) {
            Log.e(Tag, msg);
        }
    }

    /**
     * send a info log message must have to printed.
     *
     * @param Tag String
     * @param msg String
     */
    public static void f(String Tag, String msg) {
        // This ignores bLogEnabled, so these messages are always written, at info level.
        Log.i(Tag, msg);
    }

}
