package com.quabetra.letterpress.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ListView
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.FavoriteItem
import com.quabetra.letterpress.data.PlayedWord
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateFavorite
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The players I block and looking up a played word.
 */
@RunWith(RobolectricTestRunner::class)
class PlayAndSettingsScreensTest {
    private lateinit var server: GameServer
    private lateinit var ann: String

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        Utils.setStringPref("api-server", server.baseUrl())
        ann = server.addAccount("Ann", "a")
        Utils.setUserId(ann)
        Utils.setPassword("a")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(QuabetraActivity::class.java, intent).setup().get()

    private fun screen(screen: Class<*>) = Intent().putExtra("classname", screen.name)

    @Test
    fun theBlockedPlayersScreenListsThePlayersIBlock() {
        val bob = server.addAccount("Bob", "b")
        CreateFavorite(bob, false, false, true, SimpleHttpListener()).run()
        val list = open(screen(BlockedPlayersFragment::class.java)).findViewById<ListView>(R.id.list)

        await { (0 until list.adapter.count).any { (list.adapter.getItem(it) as? FavoriteItem)?.userId == bob } }
    }

    @Test
    fun tappingALastPlayedWordOpensItsDefinition() {
        val activity = open(screen(CreditsFragment::class.java))
        val menu = GameMenuPopup()
        menu.arguments = Bundle().apply {
            putBoolean("playstarted", true)
            putParcelable("yourLastWord", PlayedWord().apply { word = "cat" })
        }
        menu.show(activity.supportFragmentManager, "menu")
        shadowOf(Looper.getMainLooper()).idle()
        val message = menu.requireView().findViewById<TextView>(R.id.tv_message)
        (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)[0].onClick(message)

        var opened: Intent? = null
        await { opened = shadowOf(activity).nextStartedActivityForResult?.intent; opened != null }
        val definition = open(opened!!)
        assertEquals("cat", definition.findViewById<TextView>(R.id.played_word).text.toString())
    }
}
