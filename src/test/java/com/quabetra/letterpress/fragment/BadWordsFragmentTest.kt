/*
 * Opens BadWordsFragment inside QuabetraActivity with ann signed in. The tests check that a tap on
 * the setting flips Preferences.isBadWordsEnabled at once, sends the flag to the server, and turns
 * it back if the request fails. The last test holds the server while the screen is torn down, then
 * checks that the turning icon stops.
 */
package com.quabetra.letterpress.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.activity.QuabetraActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The bad-words setting, as the game's bad-words message opens it. */
class BadWordsFragmentTest : ServerTest() {
    private fun label(screen: QuabetraActivity) = screen.findViewById<TextView>(R.id.setting_label).text.toString()

    @Test
    fun tappingTheSettingTurnsTheFilterOnHereAndOnTheServer() {
        val ann = signIn("Ann")
        val screen = open(BadWordsFragment::class.java)
        screen.findViewById<View>(R.id.setting).performClick()

        // The player's useBadWords flag on the server becomes true.
        await { server.findPlayer(ann).getBoolean("useBadWords") }
        assertEquals(true, Preferences.isBadWordsEnabled())
        assertEquals(screen.getString(R.string.prefs_bad_words) + " (Enabled)", label(screen))
    }

    @Test
    fun aFailedRequestTurnsTheSettingBack() {
        signIn("Ann")
        val screen = open(BadWordsFragment::class.java)
        // With the server stopped, the request fails.
        server.stop()
        screen.findViewById<View>(R.id.setting).performClick()
        // The setting turns on before any answer comes.
        assertEquals(true, Preferences.isBadWordsEnabled())

        await { !Preferences.isBadWordsEnabled() }
        assertEquals(screen.getString(R.string.prefs_bad_words) + " (Disabled)", label(screen))
    }

    @Test
    fun leavingBeforeTheServerAnswersStopsTheTurningHead() {
        signIn("Ann")
        // QuabetraActivity shows the fragment named under classname; the controller is kept so the
        // test can drive the lifecycle.
        val controller = Robolectric.buildActivity(QuabetraActivity::class.java,
            Intent().putExtra("classname", BadWordsFragment::class.java.name)).setup()
        val screen = controller.get()
        val icon = screen.findViewById<View>(R.id.ai_icon)
        // The server answers nothing while the test holds it, so Ann leaves while the head turns.
        synchronized(server) {
            screen.findViewById<View>(R.id.setting).performClick()
            // The ai_icon turns while the request is out.
            await { icon.rotation != 0f }
            screen.findViewById<View>(R.id.close).performClick()
            // The activity is torn down to destroy while still inside the lock, so no answer can
            // arrive first.
            controller.pause().stop().destroy()
        }
        // A quarter turn already begun may end; no other follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val turns = (1..20).map { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); icon.rotation }
        // All twenty samples, taken 100 ms apart, must match, so the icon has stopped turning.
        assertEquals(1, turns.toSet().size)
    }
}
