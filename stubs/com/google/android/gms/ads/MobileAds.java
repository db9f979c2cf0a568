// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads, play-services-ads), not served here. Nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
