// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads, play-services-ads), not served here.
// It shows no ad: a load with an ad unit id succeeds, its callback posted to the main thread as
// the real SDK does, and show() does nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private InterstitialAd() {
    }

    /** An empty ad unit id fails with code 1 (invalid request). */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        if (TextUtils.isEmpty(adUnitId)) {
            MAIN.post(() -> callback.onAdFailedToLoad(
                    new LoadAdError(1, "Missing ad unit id", "com.google.android.gms.ads")));
        } else {
            MAIN.post(() -> callback.onAdLoaded(new InterstitialAd()));
        }
    }

    public void show(Activity activity) {
    }
}
