package com.quabetra.letterpress.controller

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.time.Duration
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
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
 * The start screens MainActivity shows through the controllers, and the game list of a signed-in
 * player, filled from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class GameListTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        Utils.setStringPref("api-server", server.baseUrl())
        Utils.setBooleanPref("welcome-popup-shown", true)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun tappingAGameRowOpensThatGame() {
        val ann = server.addAccount("Ann", "ann-password")
        val bob = server.addAccount("Bob", "bob-password")
        Utils.setUserId(ann)
        Utils.setPassword("ann-password")
        val letters = "CATSCATSCATSCATSCATSCATSC"
        val create = CreateMatch(letters, ServerData(letters.map { it.code }.toIntArray()).toJson(), bob, SimpleHttpListener())
        create.run()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<View>(R.id.list_view_matches)
        var row: View? = null
        await {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            row = list.findViewWithTag(create.matchId)
            row != null
        }

        tap(row!!.findViewById(R.id.swipe_layout))

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals(create.matchId, started.getStringExtra("gameId"))
    }

    @Test
    fun aNewPlayerStartsOnTheWelcomeScreenAndGoesOnToSignIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.button1).performClick()

        await { activity.findViewById<View>(R.id.signin_title) != null }
        await { activity.findViewById<View>(R.id.button1) == null }
    }

    @Test
    fun theTitleOpensAndClosesTheGroupsPanel() {
        Utils.setUserId(server.addAccount("Ann", "ann-password"))
        Utils.setPassword("ann-password")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = activity.findViewById<View>(R.id.group_panel_container)

        activity.findViewById<View>(R.id.title_layout).performClick()
        await { panel.visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.group_panel_scrim).performClick()
        await { panel.visibility != View.VISIBLE }
    }
}
