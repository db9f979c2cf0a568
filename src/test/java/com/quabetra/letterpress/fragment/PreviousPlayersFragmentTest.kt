package com.quabetra.letterpress.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.game.LetterGenerator
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Previous players: tapping an opponent starts a new match with them and hands back its id.
 */
@RunWith(RobolectricTestRunner::class)
class PreviousPlayersFragmentTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        Utils.setStringPref("api-server", server.baseUrl())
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

    @Test
    fun tappingAnOpponentStartsAMatchAndReturnsItsId() {
        val ann = server.addAccount("Ann", "a")
        val bob = server.addAccount("Bob", "b")
        Utils.setUserId(ann)
        Utils.setPassword("a")
        Constants.init()
        val board = ServerData(IntArray(25).also { LetterGenerator.generateLetters(it, 25) })
        val firstMatch = CreateMatch(board.letters, board.toJson(), bob, SimpleHttpListener()).apply { run() }.matchId

        val activity = Robolectric.buildActivity(QuabetraActivity::class.java,
            Intent().putExtra("classname", PreviousPlayersFragment::class.java.name)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        await { list.adapter!!.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        list.getChildAt(1).performClick()

        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val matchId = shadowOf(activity).resultIntent.getStringExtra("matchid")!!
        assertNotEquals(firstMatch, matchId)
        assertEquals(listOf(ann, bob), (0..1).map {
            server.findMatch(matchId).getJSONArray("participants").getJSONObject(it).getString("userId")
        })
    }
}
