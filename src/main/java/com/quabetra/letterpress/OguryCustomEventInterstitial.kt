/*
 * Adapts an Ogury interstitial to the Google mobile ads custom-event interface. The mediation
 * layer first calls requestInterstitialAd, which parses the asset key and ad unit id out of the
 * server parameter and starts the Ogury SDK. It then builds the ad, attaches a listener that
 * forwards each Ogury event to the mediation listener, and starts loading. showInterstitial later
 * shows that same ad, and because the listener and ad are lateinit fields, this call order is
 * required.
 */
package com.quabetra.letterpress

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.mediation.customevent.CustomEventListener
import com.ogury.core.OguryError
import com.ogury.ed.OguryInterstitialAd
import com.ogury.ed.OguryInterstitialAdListener
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration

class OguryCustomEventInterstitial : CustomEventInterstitial {

    private lateinit var customEventListener: CustomEventInterstitialListener
    private lateinit var interstitialAd: OguryInterstitialAd

    companion object


    override fun onDestroy() {
        Log.d("AdsHelper-Ogury", "AD:: onDestroy - OGURY")
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun requestInterstitialAd(
        context: Context,
        listener: CustomEventInterstitialListener,
        serverParameter: String?,
        mediationAdRequest: MediationAdRequest,
        customEventExtras: Bundle?
    ) {

        Log.d("AdsHelper-Ogury", "AD:: requestInterstitialAd() - OGURY - serverParameter=" + serverParameter)

        // Both values stay empty unless the server parameter parses, and they are passed on as
        // they are.
        var assetKey = ""
        var adUnitId = ""

        // Server parameter looks like {"assetKey:<key>","<ad unit id>"}
        runCatching {
            serverParameter?.let {
                val parts =
                    it.replace("{", "").replace("}", "")
                        .replace("\"", "")
                        .split(",")

                Log.d("AdsHelper-Ogury", "AD:: OGURY - parsts=" + parts)

                // For example, {"assetKey:abc","123"} loses its braces and quotes to become
                // assetKey:abc,123 and splits into two parts. substring(9) then drops the
                // nine-character assetKey: prefix, giving key abc and unit 123. Any other shape,
                // such as three parts or a null parameter, leaves both values empty.
                if (parts.size == 2 && parts[0].startsWith("assetKey:")) {
                    assetKey = parts[0].substring(9)
                    adUnitId = parts[1]
                }
            }
        }
            .onFailure { e ->
                Debugging.log("AdsHelper-Ogury", e.message)
            }


        Ogury.start(
            OguryConfiguration.Builder(
                context,
                assetKey
            ).build()
        )

        // Stored before the listener is attached and loading begins, since every callback below
        // forwards through this field.
        customEventListener = listener

        interstitialAd = OguryInterstitialAd(context, adUnitId)
        interstitialAd.setListener(object : OguryInterstitialAdListener {

            override fun onAdClicked() {
                Log.d("AdsHelper-Ogury", "AD:: onAdClicked - OGURY")
                QuabetraApp.logEvent("adClickOGURY", null)
                customEventListener.onAdClicked()
            }

            override fun onAdClosed() {
                Log.d("AdsHelper-Ogury", "AD:: onAdClosed - OGURY")
                customEventListener.onAdClosed()
            }

            // A display is forwarded as the mediation opened event, after an analytics event is
            // sent.
            override fun onAdDisplayed() {
                Log.d("AdsHelper-Ogury", "AD:: onAdDisplayed - OGURY")
                QuabetraApp.sendAnalyticsEvent("adDisplayedOGURY", null)
                customEventListener.onAdOpened()
            }

            override fun onAdError(error: OguryError) {
                Log.d(
                    "AdsHelper-Ogury",
                    "AD:: onAdError - OGURY - error=" + error.errorCode + ",  " + error.message
                )
                // Ogury error code 0 becomes AdError code 2, codes 2008 and 2009 become code 3,
                // and any other code becomes 0. The message is always empty and the domain is
                // always "undefined".
                var adError = when (error.errorCode) {
                    0 -> AdError(2, "","undefined")
                    2008,
                    2009 -> AdError(3, "","undefined")
                    else -> AdError(0, "","undefined")
                }
                customEventListener.onAdFailedToLoad(adError )
            }

            override fun onAdLoaded() {
                Log.d("AdsHelper-Ogury", "AD:: onAdLoaded - OGURY")
                customEventListener.onAdLoaded()
            }
        })

        interstitialAd.load()
    }

    /**
     * requestInterstitialAd must have run first, since reading the lateinit ad before then throws
     * UninitializedPropertyAccessException.
     */
    override fun showInterstitial() {
        Log.d("AdsHelper-Ogury", "AD:: showInterstitial - OGURY")
        interstitialAd.show()
    }
}
