package com.quabetra.letterpress.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.game.LetterGenerator
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.SetGroupName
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
 * Inviting a recent opponent to my group: a refused invite offers "retry", which sends it again.
 */
@RunWith(RobolectricTestRunner::class)
class AddRecentPlayerFragmentTest {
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
    fun aRefusedInviteIsSentAgainOnRetry() {
        val ann = server.addAccount("Ann", "a")
        val bob = server.addAccount("Bob", "b")
        Utils.setUserId(ann)
        Utils.setPassword("a")
        Constants.init()
        val letters = IntArray(25).also { LetterGenerator.generateLetters(it, 25) }
        val board = ServerData(letters)
        CreateMatch(board.letters, board.toJson(), bob, SimpleHttpListener()).run()

        val activity = Robolectric.buildActivity(QuabetraActivity::class.java,
            Intent().putExtra("classname", AddRecentPlayerFragment::class.java.name)).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        await { grid.adapter!!.itemCount == 2 }
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 480, 2000)
        grid.getChildAt(1).findViewById<View>(R.id.imageView).performClick()

        // Ann has no group yet, so the server turns the invite down; she makes one before retrying.
        await { activity.supportFragmentManager.findFragmentByTag("popup") != null }
        SetGroupName("Owls", "", null).run()
        GetMyGroup(null).run()
        val popup = activity.supportFragmentManager.findFragmentByTag("popup") as DialogFragment
        popup.requireView().findViewById<View>(R.id.button1).performClick()
        await { grid.adapter!!.itemCount == 1 }
        assertEquals(listOf(ann, bob), GetMyGroup(null).apply { run() }.group.members.map { it.userId })
    }
}
