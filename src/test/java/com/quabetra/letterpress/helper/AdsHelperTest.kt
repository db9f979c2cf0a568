package com.quabetra.letterpress.helper

import android.app.Activity
import android.os.Looper
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.HouseAdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsHelperTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        AdsHelper.release()
        AdsHelper.setAdSlots(emptyList())
        Utils.setCurrentActivity(null)
    }

    @Test
    fun withNoInterstitialTheHouseAdShowsAndTheNextAdWaitsForTheInterval() {
        Constants.displayAdInterval = 600
        Utils.setCurrentActivity(activity)
        AdsHelper.initialize(activity)

        AdsHelper.getInstance()!!.showAd2()
        assertEquals(HouseAdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        AdsHelper.getInstance()!!.showAd2()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aLoadedInterstitialIsShownAndShowInterstitialReturnsWhenItCloses() {
        Constants.retrieveAdOffset = 0
        Constants.staleAdLoadInterval = 3600
        AdsHelper.setAdSlots(listOf("interstitial-slot"))
        AdsHelper.initialize(activity)
        shadowOf(Looper.getMainLooper()).idle()

        var returned = false
        CoroutineScope(Dispatchers.Main).launch {
            AdsHelper.getInstance()!!.showInterstitial(activity)
            returned = true
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(returned)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
