package com.quabetra.letterpress.activity

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.widget.GameBoard
import com.quabetra.letterpress.widget.Letter
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The board screen: letters tapped on the board and submitted reach the server as the turn.
 */
@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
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

    private fun tap(board: GameBoard, letter: Letter) {
        val x = letter.x + letter.width / 2
        val y = letter.y + letter.height / 2
        val time = SystemClock.uptimeMillis()
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        board.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun aWordTappedOnTheBoardIsCheckedByTheServerAndPlayed() {
        val ann = server.addAccount("Ann", "ann-password")
        val bob = server.addAccount("Bob", "bob-password")
        Utils.setUserId(ann)
        Utils.setPassword("ann-password")
        val letters = "CATSCATSCATSCATSCATSCATSC"
        val create = CreateMatch(letters, ServerData(letters.map { it.code }.toIntArray()).toJson(), bob, SimpleHttpListener())
        create.run()

        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("gameId", create.matchId)
        val activity = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val board = activity.findViewById<GameBoard>(R.id.gameBoard)
        val onBoard = (0 until board.childCount).map { board.getChildAt(it) }.filterIsInstance<Letter>()
        for (ch in "CAT") {
            tap(board, onBoard.first { it.tile.letter == ch.toString() && !it.isMarked })
        }
        assertEquals("CAT", activity.wordContainer.getWord())

        activity.findViewById<android.view.View>(R.id.statusText).performClick()
        val end = System.currentTimeMillis() + 10000
        while (server.findMatch(create.matchId!!).getJSONObject("serverData").getJSONArray("usedWords").length() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("cat", server.findMatch(create.matchId!!).getJSONObject("serverData").getJSONArray("usedWords").getString(0))
    }
}
