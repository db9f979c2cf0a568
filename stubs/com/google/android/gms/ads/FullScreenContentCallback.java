// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads, play-services-ads), not served here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
