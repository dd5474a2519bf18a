package com.qualadex.android;

import android.util.Log;

import java.util.Arrays;

/**
 * Logger of the app: each line names the calling method, then the message. A first String argument
 * followed by others is a format for String.format; a single argument is logged as it is (a Throwable
 * with its stack trace); no argument logs the call alone.
 */
public class Debug {

    private static final String TAG = "Qualadex";

    public static void v(Object... args) {
        log(Log.VERBOSE, args);
    }

    public static void w(Object... args) {
        log(Log.WARN, args);
    }

    public static void e(Object... args) {
        log(Log.ERROR, args);
    }

    private static void log(int priority, Object[] args) {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String message;
        if (args == null || args.length == 0) {
            message = "";
        } else if (args.length > 1 && args[0] instanceof String) {
            message = String.format((String) args[0], Arrays.copyOfRange(args, 1, args.length));
        } else if (args[0] instanceof Throwable) {
            message = Log.getStackTraceString((Throwable) args[0]);
        } else {
            message = String.valueOf(args[0]);
        }
        Log.println(priority, TAG, caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1)
                + "." + caller.getMethodName() + "() " + message);
    }
}
