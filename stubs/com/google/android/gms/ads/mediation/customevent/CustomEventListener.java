// Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventListener (Google Mobile Ads, play-services-ads), not served here.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventListener {
    void onAdClicked();

    void onAdClosed();

    void onAdOpened();

    void onAdFailedToLoad(AdError adError);
}
