// Stand-in for com.ogury.ed.OguryInterstitialAd (Ogury SDK), not served here.
// It shows no ad. load() reports loaded when an ad unit id is given, else an error (code 0);
// show() reports displayed and then closed, or an error when nothing is loaded. Callbacks are
// posted to the main thread.
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ogury.core.OguryError;

public class OguryInterstitialAd {
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OguryInterstitialAdListener listener;
    private boolean loaded;

    public OguryInterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdError(new OguryError(0, "No ad unit id"));
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        mainHandler.post(() -> {
            if (!loaded) {
                listener.onAdError(new OguryError(0, "No ad loaded"));
                return;
            }
            loaded = false;
            listener.onAdDisplayed();
            listener.onAdClosed();
        });
    }
}
