/*
 * After a half-second pause, shows an ad with a fade-in transition and records the time in
 * GameActivity.lastAdTime.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.R
import com.quabetra.letterpress.helper.AdsHelper
import kotlinx.coroutines.delay

suspend fun launchDelayedAds(
    adsHelper: AdsHelper,
    activity: GameActivity,
) {
    delay(500)
    adsHelper.showAd()
    activity.overridePendingTransition(R.anim.nothing, R.anim.fade_in)
    GameActivity.lastAdTime = System.currentTimeMillis()
}
