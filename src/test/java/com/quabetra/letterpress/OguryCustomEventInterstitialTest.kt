/*
 * Loads the Ogury interstitial through its class name, as mediation would, and hands it a listener
 * that records each callback in order. It then checks two server parameters. A setting with an
 * assetKey entry and a unit id loads, opens and closes the ad. A setting with the unit id alone
 * fails to load.
 */
package com.quabetra.letterpress

import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Ogury interstitial as the ads SDK's mediation runs it: found by its class name. */
@RunWith(RobolectricTestRunner::class)
class OguryCustomEventInterstitialTest {
    private val heard = mutableListOf<String>()
    private val listener = object : CustomEventInterstitialListener {
        override fun onAdLoaded() { heard += "loaded" }
        override fun onAdOpened() { heard += "opened" }
        override fun onAdClosed() { heard += "closed" }
        override fun onAdClicked() { heard += "clicked" }
        override fun onAdFailedToLoad(adError: AdError) { heard += "failed" }
    }

    private fun request(serverParameter: String): CustomEventInterstitial {
        // Reaching the class by name and its no-argument constructor means that constructor must
        // stay public.
        val event = Class.forName("com.quabetra.letterpress.OguryCustomEventInterstitial").getDeclaredConstructor().newInstance() as CustomEventInterstitial
        event.requestInterstitialAd(RuntimeEnvironment.getApplication(), listener, serverParameter, object : MediationAdRequest {}, null)
        // Idling after the request lets load callbacks queued on the main looper arrive before the
        // caller checks the recorded list.
        shadowOf(Looper.getMainLooper()).idle()
        return event
    }

    @Test
    fun anInterstitialOfTheConfiguredUnitLoadsAndShowsAndAMalformedSettingFails() {
        // The parameter is a brace-wrapped pair of quoted entries, an assetKey entry and then the
        // unit id; showing it and idling again delivers the open and close callbacks.
        request("{\"assetKey:asset-1\",\"unit-1\"}").showInterstitial()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "opened", "closed"), heard)

        heard.clear()
        request("{\"unit-1\"}")
        assertEquals(listOf("failed"), heard)
    }
}
