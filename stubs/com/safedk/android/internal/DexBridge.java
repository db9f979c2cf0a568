// Stand-in for com.safedk.android.internal.DexBridge (SafeDK build-time instrumentation), not
// served here: does nothing.
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
