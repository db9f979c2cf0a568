package com.quabetra.letterpress.controller

import android.view.View
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import org.junit.Assert.assertEquals
import org.junit.Test

/** The app's start: Welcome for a new player, SignIn, and the game list it leads to. */
class StartTest : ServerTest() {
    @Test
    fun aFirstLaunchShowsTheWelcomeScreen() {
        val activity = launchApp()

        assertEquals("Welcome to Letterpress", activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("", Utils.getUserId())
    }

    @Test
    fun startSignsUpAndGreetsThePlayerByTheServersNameThenPlayShowsTheGameList() {
        val activity = launchApp()

        activity.findViewById<View>(R.id.button1).performClick()
        await { activity.findViewById<View>(R.id.greeting_container)?.visibility == View.VISIBLE }

        val name = server.findPlayer(Utils.getUserId()).getString("userName")
        assertEquals("Welcome, $name!", activity.findViewById<TextView>(R.id.greeting_title).text.toString())
        activity.findViewById<View>(R.id.next).performClick()
        await { activity.findViewById<View>(R.id.signin_title) == null && activity.gameListRows() == listOf("newgame", "No games yet. Tap + to start a new game.") }
    }
}
