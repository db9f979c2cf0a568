// Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
// (Google Mobile Ads, play-services-ads), not served here. Only the members the app's
// OguryCustomEventInterstitial.kt overrides; the real interface also has onDestroy(), which that
// class does not override (its bare "companion object" line takes "override" as its name).
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    void onPause();

    void onResume();

    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
            MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();
}
