package com.quabetra.letterpress.fragment

import android.view.View
import android.widget.TextView
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.activity.QuabetraActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The bad-words setting, as the game's bad-words message opens it. */
class BadWordsFragmentTest : ServerTest() {
    private fun label(screen: QuabetraActivity) = screen.findViewById<TextView>(R.id.setting_label).text.toString()

    @Test
    fun tappingTheSettingTurnsTheFilterOnHereAndOnTheServer() {
        val ann = signIn("Ann")
        val screen = open(BadWordsFragment::class.java)
        screen.findViewById<View>(R.id.setting).performClick()

        await { server.findPlayer(ann).getBoolean("useBadWords") }
        assertEquals(true, Preferences.isBadWordsEnabled())
        assertEquals(screen.getString(R.string.prefs_bad_words) + " (Enabled)", label(screen))
    }

    @Test
    fun aFailedRequestTurnsTheSettingBack() {
        signIn("Ann")
        val screen = open(BadWordsFragment::class.java)
        server.stop()
        screen.findViewById<View>(R.id.setting).performClick()
        assertEquals(true, Preferences.isBadWordsEnabled())

        await { !Preferences.isBadWordsEnabled() }
        assertEquals(screen.getString(R.string.prefs_bad_words) + " (Disabled)", label(screen))
    }
}
