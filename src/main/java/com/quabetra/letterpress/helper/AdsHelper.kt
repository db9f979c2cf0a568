package com.quabetra.letterpress.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.HouseAdActivity

/**
 * Interstitial ads for players who have not bought "no ads". One instance lives from initialize
 * to release. It keeps one interstitial loaded from the ad slots (ad unit ids from the server
 * config, tried in order), and when none is ready at show time it shows the house ad instead.
 * All intervals are Constants' seconds: the first load waits retrieveAdOffset, a round of failed
 * loads is retried after adRetryInterval, an ad loaded longer ago than staleAdLoadInterval is
 * dropped, and two ads are never shown closer together than minAdInterval or displayAdInterval.
 */
class AdsHelper private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(appContext)
    private val handler = Handler(Looper.getMainLooper())
    private val loadRunnable = Runnable { loadAd(0) }

    private var interstitialAd: InterstitialAd? = null
    private var adLoadedTime = 0L
    private var lastAdShownTime = 0L
    private var loading = false
    private var loadScheduled = false
    private var released = false

    init {
        MobileAds.initialize(appContext)
        handler.post { scheduleLoad(Constants.retrieveAdOffset) }
    }

    /**
     * True when the consent rules of the player's region give them a privacy options entry.
     */
    fun isPrivacyOptionsRequired(): Boolean {
        return consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    /**
     * Shows the consent form over the current screen, where the player can change their choices.
     */
    fun showPrivacyOptionsForm() {
        val activity = Utils.getCurrentActivity() ?: return
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                Log.d(TAG, "AD:: showPrivacyOptionsForm() " + formError.message)
            }
        }
    }

    /**
     * Forgets the consent given, so it is asked for again.
     */
    fun resetConsent() {
        consentInformation.reset()
    }

    /**
     * Shows an ad over the current screen if the intervals allow one, without waiting for it to
     * close.
     */
    fun showAd() {
        val activity = Utils.getCurrentActivity() ?: return
        if (!canShowAd()) {
            Log.d(TAG, "AD:: showAd() too soon after the last ad")
            return
        }
        val ad = takeLoadedAd()
        if (ad == null) {
            showHouseAd(activity)
        } else {
            showLoadedAd(ad, activity)
        }
    }

    private fun canShowAd(): Boolean {
        if (released) return false
        if (lastAdShownTime == 0L) return true
        val interval = 1000L * maxOf(Constants.minAdInterval, Constants.displayAdInterval)
        return System.currentTimeMillis() - lastAdShownTime >= interval
    }

    /**
     * The loaded interstitial, or null when none is ready. A stale one is dropped and a new load
     * starts.
     */
    private fun takeLoadedAd(): InterstitialAd? {
        val ad = interstitialAd ?: return null
        interstitialAd = null
        if (System.currentTimeMillis() - adLoadedTime > 1000L * Constants.staleAdLoadInterval) {
            Log.d(TAG, "AD:: loaded interstitial is stale")
            scheduleLoad(0)
            return null
        }
        return ad
    }

    private fun showLoadedAd(ad: InterstitialAd, activity: Activity) {
        Log.d(TAG, "AD:: showing interstitial")
        lastAdShownTime = System.currentTimeMillis()
        ad.show(activity)
        scheduleLoad(Constants.retrieveAdOffset)
    }

    private fun showHouseAd(activity: Activity) {
        Log.d(TAG, "AD:: no interstitial ready, showing the house ad")
        lastAdShownTime = System.currentTimeMillis()
        activity.startActivity(Intent(activity, HouseAdActivity::class.java))
        if (!loading && !loadScheduled) {
            scheduleLoad(0)
        }
    }

    private fun scheduleLoad(delaySeconds: Int) {
        if (released) return
        handler.removeCallbacks(loadRunnable)
        loadScheduled = true
        handler.postDelayed(loadRunnable, 1000L * delaySeconds)
    }

    /**
     * Loads from the slot at slotIndex, going on to the next slot when one fails. When every slot
     * failed the round starts again after adRetryInterval; with no slots nothing loads until
     * setAdSlots gives some.
     */
    private fun loadAd(slotIndex: Int) {
        loadScheduled = false
        if (released || interstitialAd != null) return
        val slots = adSlots
        if (slotIndex >= slots.size) {
            loading = false
            if (slots.isNotEmpty()) {
                scheduleLoad(Constants.adRetryInterval)
            }
            return
        }
        loading = true
        Log.d(TAG, "AD:: loading interstitial from slot $slotIndex")
        InterstitialAd.load(appContext, slots[slotIndex], AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                loading = false
                if (released) return
                this@AdsHelper.interstitialAd = interstitialAd
                adLoadedTime = System.currentTimeMillis()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(TAG, "AD:: slot $slotIndex failed: " + loadAdError.message)
                loadAd(slotIndex + 1)
            }
        })
    }

    private fun onAdSlotsChanged() {
        if (!released && interstitialAd == null && !loading && !loadScheduled) {
            scheduleLoad(Constants.retrieveAdOffset)
        }
    }

    private fun stop() {
        released = true
        handler.removeCallbacks(loadRunnable)
        interstitialAd = null
    }

    companion object {
        private const val TAG = "AdsHelper"

        private var instance: AdsHelper? = null

        /** The interstitial ad unit ids, in the order they are tried. */
        @Volatile
        private var adSlots: List<String> = emptyList()

        /**
         * Starts the ads once; later calls keep the running instance. May be called off the UI
         * thread.
         */
        @JvmStatic
        @Synchronized
        fun initialize(activity: Activity) {
            if (instance == null) {
                Log.d(TAG, "AD:: initialize()")
                instance = AdsHelper(activity)
            }
        }

        /**
         * Stops the ads for good, after the no-ads purchase.
         */
        @JvmStatic
        @Synchronized
        fun release() {
            instance?.stop()
            instance = null
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): AdsHelper? {
            return instance
        }

        @JvmStatic
        fun setAdSlots(slots: List<String>) {
            adSlots = ArrayList(slots)
            val helper = getInstance() ?: return
            helper.handler.post { helper.onAdSlotsChanged() }
        }
    }
}
