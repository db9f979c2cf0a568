package com.quabetra.letterpress.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.FavoriteItem
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateFavorite
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A match started from the new-game screen is announced by broadcast, once; one started from the
 * favorites screen (opened for a result) goes back as that screen's result instead.
 */
@RunWith(RobolectricTestRunner::class)
class CreateMatchListenerTest {
    private lateinit var server: GameServer
    private lateinit var ann: String

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        Utils.setStringPref("api-server", server.baseUrl())
        ann = server.addAccount("Ann", "a")
        Utils.setUserId(ann)
        Utils.setPassword("a")
        Constants.init()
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

    private fun open(screen: Class<*>) = Robolectric.buildActivity(QuabetraActivity::class.java,
        Intent().putExtra("classname", screen.name)).setup().get()

    /** Taps the first row whose view carries a tag that matches. */
    private fun tapRow(list: ListView, matches: (Any?) -> Boolean): Boolean {
        for (position in 0 until list.adapter.count) {
            val row = list.adapter.getView(position, null, list)
            if (matches(row.tag)) return list.performItemClick(row, position, position.toLong())
        }
        return false
    }

    private fun newGameBroadcasts(activity: Activity) = shadowOf(activity).broadcastIntents
        .filter { it.action == "com.quabetra.letterpress.start_new_game" }

    @Test
    fun aRandomMatchFromTheNewGameScreenIsBroadcastOnce() {
        val activity = open(NewGameFragment::class.java)
        tapRow(activity.findViewById(R.id.list)) { it == "auto" }

        await { activity.isFinishing }
        val sent = newGameBroadcasts(activity)
        assertEquals(1, sent.size)
        assertNotNull(server.findMatch(sent[0].getStringExtra("matchid")))
    }

    @Test
    fun aMatchWithAFavoriteIsTheFavoritesScreensResult() {
        val bob = server.addAccount("Bob", "b")
        CreateFavorite(bob, true, false, false, SimpleHttpListener()).run()
        val activity = open(ManageFavoritesFragment::class.java)
        val list = activity.findViewById<ListView>(R.id.list)
        await { tapRow(list) { it is FavoriteItem } }

        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val matchId = shadowOf(activity).resultIntent.getStringExtra("matchid")
        assertEquals(bob, server.findMatch(matchId).getJSONArray("participants").getJSONObject(1).getString("userId"))
        assertEquals(0, newGameBroadcasts(activity).size)
    }
}
