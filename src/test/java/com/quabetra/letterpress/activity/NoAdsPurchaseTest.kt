/*
 * Covers the single no-ads purchase in two ways. First, it is bought through More's unlock screen,
 * with a test purchase set on BillingClient deciding whether the flow buys anything. Second, the
 * house ad offers it by broadcast when every app it promotes is already installed. The @After hook
 * clears the test purchase and the no-ads flag, because both are static calls that keep their
 * value into later tests.
 */
package com.quabetra.letterpress.activity

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.AdsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The one purchase: no more ads, bought from the unlock screen or the house ad. */
class NoAdsPurchaseTest : ServerTest() {
    @After
    fun unpaid() {
        BillingClient.setPurchaseForTests(null)
        QuabetraApp.setNoAds(false)
    }

    /** More's unlock row, then the price button on the unlock screen. */
    private fun buyFrom(more: MoreActivity) {
        val unlock = more.open("unlockpaidversion")
        unlock.findViewById<View>(R.id.priceText).performClick()
        // Idling the main looper lets the billing flow's posted result arrive before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun buyingNoAdsOnTheUnlockScreenTurnsTheAdsOffForGood() {
        signIn("Ann")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until MainActivity's setup has created the ads helper, so that the later null
        // check shows a real teardown.
        await { AdsHelper.getInstance() != null }
        val more = more()

        // The player leaves the purchase flow without buying.
        buyFrom(more)
        // With no test purchase set, the flow ends without a purchase and the ads stay on.
        assertFalse(QuabetraApp.isNoAds())
        assertNotNull(AdsHelper.getInstance())

        // The product id that the purchase must carry to count as no ads.
        BillingClient.setPurchaseForTests("com.quabetra.letterpress.noads")
        buyFrom(more)
        assertTrue(QuabetraApp.isNoAds())
        // The purchase is kept as the noads preference, and the ads helper is torn down.
        assertTrue(Utils.getBooleanPref("noads", false))
        assertNull(AdsHelper.getInstance())
    }

    @Test
    fun theHouseAdOffersNoAdsWhenEveryAppItPromotesIsInstalled() {
        val app = RuntimeEnvironment.getApplication()
        // Installing all four promoted packages leaves the house ad nothing to promote, so its
        // click leads to the no-ads offer.
        for (name in listOf("com.quabetra.solitaire", "com.quabetra.klondike", "com.quabetra.spider", "com.gabrielecirulli.app2048")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        val ad = Robolectric.buildActivity(HouseAdActivity::class.java).setup().get()

        ad.findViewById<View>(R.id.adImage).performClick()

        // single fails unless exactly one start_iap broadcast was sent. The broadcast must be
        // addressed to this app's own package, and the ad screen must be finishing.
        val sent = shadowOf(app).broadcastIntents.single { it.action == "com.quabetra.letterpress.start_iap" }
        assertEquals(app.packageName, sent.`package`)
        assertTrue(ad.isFinishing)
    }
}
