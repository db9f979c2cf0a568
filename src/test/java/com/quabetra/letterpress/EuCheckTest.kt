/*
 * Ann is signed in as a player the server places in the EU. One event is logged before the launch
 * and one after the launch's check marks her as an EU user. The FirebaseAnalytics log tag shows
 * that only the first was recorded.
 */
package com.quabetra.letterpress

import com.quabetra.letterpress.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** The check at start whether the player is in the EU, where no analytics are sent. */
class EuCheckTest : ServerTest() {
    /**
     * The EU flag outlasts the test, so it is reset for the next one.
     */
    @After
    fun outsideTheEu() {
        QuabetraApp.setEuUser(false)
    }

    @Test
    fun anEuAnswerStopsAnalyticsEvents() {
        server.placeInEu(signIn("Ann"))
        QuabetraApp.logEvent("viewUpgrade", null)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        await { QuabetraApp.isEuUser() }
        QuabetraApp.logEvent("gameTurn", null)

        // Each message is cut at its first space, leaving the event name.
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.substringBefore(' ') }
        assertEquals(listOf(true, false), listOf("viewUpgrade" in events, "gameTurn" in events))
    }
}
