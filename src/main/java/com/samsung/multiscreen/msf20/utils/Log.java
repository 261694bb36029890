package com.samsung.multiscreen.msf20.utils;

public final class Log {

    // toggle this to switch logging on and off for the whole app
    private static boolean isProductionBuild = true;

    /**
     * Lower numbers are chattier, and a call is logged when its level is at least
     * mCurrentLogLevel. In this order W sits below I.
     */
    private static int LOG_LEVEL_D = 1;
    private static int LOG_LEVEL_V = 2;
    private static int LOG_LEVEL_W = 3;
    private static int LOG_LEVEL_I = 4;
    private static int LOG_LEVEL_E = 5;

    /**
     * In a production build the threshold is I (4), so only i() and e() reach logcat, while d(),
     * v() and w() are dropped. Otherwise the threshold is D (1) and every level is logged.
     */
    private static int mCurrentLogLevel = isProductionBuild ? LOG_LEVEL_I : LOG_LEVEL_D;
    /**
     * Prefixed to every tag, so all of this app's output can be filtered with one tag prefix.
     */
    private static final String TAG_PRE = "smartview3_";


    /**
     * Send a DEBUG log message
     */
    public static void d(String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_D)) {
            android.util.Log.d(TAG_PRE + tag, msg);
        }
    }

    /**
     * Send a DEBUG log message and log the exception
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_D)) {
            android.util.Log.d(TAG_PRE + tag, msg, tr);
        }
    }

    /**
     * Send a INFO log message
     */
    public static void i(String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_I)) {
            android.util.Log.i(TAG_PRE + tag, msg);
        }
    }

    /**
     * Send a INFO log message and log the exception
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_I)) {
            android.util.Log.i(TAG_PRE + tag, msg, tr);
        }
    }

    /**
     * Send a VERBOSE log message
     */
    public static void v(String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_V)) {
            android.util.Log.v(TAG_PRE + tag, msg);
        }
    }

    /**
     * Send a VERBOSE log message and log the exception
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_V)) {
            android.util.Log.v(TAG_PRE + tag, msg, tr);
        }
    }

    /**
     * Send a WARN log message
     */
    public static void w(String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_W)) {
            android.util.Log.w(TAG_PRE + tag, msg);
        }
    }

    /**
     * Send a WARN log message and log the exception
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_W)) {
            android.util.Log.w(TAG_PRE + tag, msg, tr);
        }
    }

    /**
     * Send an error log message
     */
    public static void e(String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_E)) {
            android.util.Log.e(TAG_PRE + tag, msg);
        }
    }

    /**
     * Send an error log message and log the exception
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_E)) {
            android.util.Log.e(TAG_PRE + tag, msg, tr);
        }
    }

    /**
     * True when logLevel is at or above the current threshold. For example, W (3) is below I (4),
     * so warnings are suppressed in production.
     */
    private static boolean isDebugEnabled(int logLevel) {
        return mCurrentLogLevel <= logLevel;
    }

}
