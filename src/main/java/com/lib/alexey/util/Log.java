/*
 * Static wrappers that mirror the platform's priority constants and its v, d, i, w, e and wtf
 * calls, each handing its tag, message and optional throwable on unchanged and returning what the
 * platform returns.
 */
package com.lib.alexey.util;

/**
 * The app's logger: every call passes straight through to android.util.Log.
 */
public class Log {

    /**
     * These are the platform's own priority values, so they keep its order, from VERBOSE as the
     * lowest to ASSERT as the highest.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;

    /**
     * The int returned is the platform's result, the number of bytes written to the log.
     */
    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return android.util.Log.v(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return android.util.Log.d(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return android.util.Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    /**
     * With a Throwable, the platform appends that throwable's stack trace to the message.
     */
    public static int w(String tag, String msg, Throwable tr) {
        return android.util.Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    /**
     * Only the tag-and-message form of wtf is offered here; there is no Throwable overload.
     */
    public static int wtf(String tag, String msg) {
        return android.util.Log.wtf(tag, msg);
    }
}
