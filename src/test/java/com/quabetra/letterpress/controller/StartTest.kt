/*
 * Launches the app from a fresh state or a signed-in one and follows the start screens against
 * ServerTest's server. Any pref the start depends on, such as the api-server address or
 * connect-safeguard, is set before launchApp. Sign-up answers come back off the main thread, so
 * the tests wait with await.
 */
package com.quabetra.letterpress.controller

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app's start: Welcome for a new player, SignIn or the safeguard greeting, and the game list it leads to. */
class StartTest : ServerTest() {
    @Test
    fun aFirstLaunchShowsTheWelcomeScreen() {
        val activity = launchApp()

        assertEquals("Welcome to Letterpress", activity.findViewById<TextView>(R.id.title).text.toString())
        // No user id is stored before sign-up.
        assertEquals("", Utils.getUserId())
    }

    @Test
    fun startSignsUpAndGreetsThePlayerByTheServersNameThenPlayShowsTheGameList() {
        val activity = launchApp()

        // button1 on the welcome screen is Start, which signs up a new player.
        activity.findViewById<View>(R.id.button1).performClick()
        await { activity.findViewById<View>(R.id.greeting_container)?.visibility == View.VISIBLE }

        // The greeting uses the name the server gave the new player.
        val name = server.findPlayer(Utils.getUserId()).getString("userName")
        assertEquals("Welcome, $name!", activity.findViewById<TextView>(R.id.greeting_title).text.toString())
        activity.findViewById<View>(R.id.next).performClick()
        // The sign-in screen is gone, and the empty list shows the new-game row and its empty
        // message.
        await { activity.findViewById<View>(R.id.signin_title) == null && activity.gameListRows() == listOf("newgame", "No games yet. Tap + to start a new game.") }
    }

    @Test
    fun aSignUpThatCannotReachTheServerSaysSoAndLeadsBackToWelcome() {
        // Nothing listens on port 1.
        Utils.setStringPref("api-server", "http://127.0.0.1:1")
        // The constants read the pref again, so requests go to the unreachable address.
        reloadConstants()
        val activity = launchApp()

        activity.findViewById<View>(R.id.button1).performClick()
        // Sign-up fails, and a popup shows the request error title.
        val popup = popupView(activity)
        assertEquals(activity.getString(R.string.request_error_title), popup.findViewById<TextView>(R.id.title).text.toString())
        // Dismissing the popup leads back to Welcome.
        popup.findViewById<View>(R.id.button1).performClick()
        await { activity.findViewById<View>(R.id.signin_title) == null }
        assertEquals("Welcome to Letterpress", activity.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun aSignedInPlayerBackInTheSafeguardFlowIsGreetedWithNoSpinnerTurning() {
        signIn("Ann")
        Utils.putBooleanPref("connect-safeguard", true)
        val activity = launchApp()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.greeting_container).visibility)

        val spinner = activity.findViewById<View>(R.id.spinner)
        // Twenty steps of 100 ms cover two seconds of looper time, and the spinner's rotation must
        // stay at 0 throughout.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertEquals(0f, spinner.rotation)
        }
    }
}
