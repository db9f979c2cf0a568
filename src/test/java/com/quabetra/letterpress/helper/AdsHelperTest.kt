/*
 * Robolectric tests of AdsHelper around a plain Activity. They cover the privacy options entry in
 * the More list, the house ad shown when no interstitial has loaded, and a loaded interstitial
 * shown instead. AdsHelper and ConsentInformation keep static state, so tearDown clears the ad
 * slots, the privacy flag and the current activity after every test.
 */
package com.quabetra.letterpress.helper

import android.app.Activity
import android.os.Looper
import android.widget.ListView
import com.google.android.ump.ConsentInformation
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.HouseAdActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.adapter.ListItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdsHelperTest : ServerTest() {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        AdsHelper.setAdSlots(emptyList())
        ConsentInformation.setPrivacyOptionsRequiredForTests(false)
        Utils.setCurrentActivity(null)
    }

    @Test
    fun aSignedInPlayerGetsAdsAndMoreOffersPrivacyOptionsWhereRequired() {
        signIn("Ann")
        ConsentInformation.setPrivacyOptionsRequiredForTests(true)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Setting up MainActivity does not hand back an AdsHelper. The test waits until
        // getInstance returns one.
        await { AdsHelper.getInstance() != null }

        val list = more().findViewById<ListView>(R.id.listView)
        // At least one More entry must carry the userId privacyOptions.
        assertTrue((0 until list.adapter.count).any { (list.adapter.getItem(it) as ListItem).userId == "privacyOptions" })
    }

    @Test
    fun withNoInterstitialTheHouseAdShowsAndTheNextAdWaitsForTheInterval() {
        Constants.displayAdInterval = 600
        Utils.setCurrentActivity(activity)
        AdsHelper.initialize(activity)

        AdsHelper.getInstance()!!.showAd()
        // No interstitial slot is set here, so the first showAd must start HouseAdActivity.
        assertEquals(HouseAdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // This call comes right after the first one, well inside the interval of 600, so no
        // activity may start.
        AdsHelper.getInstance()!!.showAd()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aLoadedInterstitialIsShownInsteadOfTheHouseAd() {
        Constants.retrieveAdOffset = 0
        Constants.staleAdLoadInterval = 3600
        AdsHelper.setAdSlots(listOf("interstitial-slot"))
        Utils.setCurrentActivity(activity)
        AdsHelper.initialize(activity)
        // Runs the tasks queued on the main looper, so whatever initialize posted there is done
        // before showAd.
        shadowOf(Looper.getMainLooper()).idle()

        AdsHelper.getInstance()!!.showAd()

        // No started activity means the house ad was not used.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
