// Stand-in for com.safedk.android.utils.Logger (SafeDK build-time instrumentation), not served
// here: does nothing.
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
    }
}
