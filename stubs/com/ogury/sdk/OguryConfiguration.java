// Stand-in for com.ogury.sdk.OguryConfiguration (Ogury SDK), not served here.
package com.ogury.sdk;

import android.content.Context;

public final class OguryConfiguration {
    private OguryConfiguration() {
    }

    public static final class Builder {
        public Builder(Context context, String assetKey) {
        }

        public OguryConfiguration build() {
            return new OguryConfiguration();
        }
    }
}
