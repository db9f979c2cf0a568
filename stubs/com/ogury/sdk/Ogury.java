// Stand-in for com.ogury.sdk.Ogury (Ogury SDK), not served here: starting does nothing.
package com.ogury.sdk;

public final class Ogury {
    private Ogury() {
    }

    public static void start(OguryConfiguration configuration) {
    }
}
