// Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
// (Google Mobile Ads, play-services-ads), not served here.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}
