/*
 * Gates logging to android.util.Log on enabled and level. Each method has its own threshold: 1 for
 * stack traces, 2 for warnings, 3 for info, 4 for debug and 5 for verbose. error() ignores both
 * and always logs. Exceptions go through logException(), which also reports to Crashlytics. The
 * alias methods forward to debug, warn, error or logException.
 */
package com.quabetra.letterpress;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Debugging {

    /**
     * The default of 6 passes every threshold used here (1 to 5), so once enabled is set all
     * levels print.
     */
    public static int level = 6;

    /**
     * False by default, so only error() output appears until this is set.
     */
    public static boolean enabled;

    public static boolean isLogLevelEnabled(int minLevel) {
        return enabled && level >= minLevel;
    }

    public static void logException(Throwable ex) {
        try {
            // Crash reporting is skipped when QuabetraApp.isEuUser() is true. Any throwable from
            // this block, including from that check, is swallowed, so this method does not throw
            // from here.
            if (!QuabetraApp.isEuUser()) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        } catch (Throwable e) {
        }

        // System.gc() only requests a collection after an OutOfMemoryError. The stack trace below
        // still depends on the level.
        if (ex instanceof OutOfMemoryError) {
            System.gc();
        }

        if (Debugging.isLogLevelEnabled(1)) {
            ex.printStackTrace();
        }

    }

    public static void debug(String tag, String msg) {
        if (Debugging.isLogLevelEnabled(4)) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // This is the only output method not gated by enabled or level.
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (Debugging.isLogLevelEnabled(3)) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, Throwable e) {
        if (Debugging.isLogLevelEnabled(2)) {
            Log.w(tag, e);
        }
    }

    public static void warn(String tag, String msg) {
        if (Debugging.isLogLevelEnabled(2)) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, VirtualMachineError e) {
        if (Debugging.isLogLevelEnabled(2)) {
            Log.w(tag, e);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Level 5, above debug.
     */
    public static void logVerbose(String tag, String msg) {
        if (Debugging.isLogLevelEnabled(5)) {
            Log.v(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * The tag is dropped and the exception goes to logException(), not to Log.e, so it is printed
     * only at level 1 or above.
     */
    public static void logError(String tag, Throwable e) {
        logException(e);
    }

    public static void logException(String tag, Throwable e) {
        logException(e);
    }

    public static void logOutOfMemory(String tag, OutOfMemoryError e) {
        logException(e);
    }

    public static void e(Throwable e) {
        logException(e);
    }

    public static void reportException(Throwable e) {
        logException(e);
    }
}
