package com.lib.alexey.util;

/**
 * Wrapper over Log whose calls are all gated by one flag, so logging can be turned off in one
 * place.
 */
public class LogMy {

    /**
     * While false, every method here returns without logging anything. Set it to true to pass
     * calls through to Log.
     */
    private static final boolean debug = false;

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void v(String tag, String message) {
        if (debug) Log.v(tag, message);
    }
    /**
     * Same as the two-argument form, but it also logs the throwable's stack trace when enabled.
     */
    public static void v(String tag, String message, Throwable throwable){
        if (debug) Log.v(tag, message, throwable);
    }

    /**
     * Send an {@link Log#INFO} log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void i(String tag, String message) {
        if (debug) Log.i(tag, message);
    }
    public static void i(String tag, String message, Throwable throwable){
        if (debug) Log.i(tag, message, throwable);
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void d(String tag, String message) {
        if (debug) Log.d(tag, message);
    }
    public static void d(String tag, String message, Throwable throwable){
        if (debug) Log.d(tag, message, throwable);
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void w(String tag, String message) {
        if (debug) Log.w(tag, message);
    }
    public static void w(String tag, String message, Throwable throwable){
        if (debug) Log.w(tag, message, throwable);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    public static void e(String tag, String message) {
        if (debug) Log.e(tag, message);
    }
    public static void e(String tag, String message, Throwable throwable){
        if (debug) Log.e(tag, message, throwable);
    }

    /**
     * Logs at the "what a terrible failure" level when enabled. No overload that takes a throwable
     * is provided.
     */
    public static void wtf(String tag, String message){
        if (debug) Log.wtf(tag, message);
    }

}
