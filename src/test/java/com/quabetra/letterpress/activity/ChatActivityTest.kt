package com.quabetra.letterpress.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The chat screen's menu: its mute choice mutes the chat on the server.
 */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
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

    @Test
    fun theMenusMuteChoiceMutesTheChat() {
        val ann = server.addAccount("Ann", "ann-password")
        val bob = server.addAccount("Bob", "bob-password")
        Utils.setUserId(ann)
        Utils.setPassword("ann-password")
        val letters = "CATSCATSCATSCATSCATSCATSC"
        val create = CreateMatch(letters, ServerData(letters.map { it.code }.toIntArray()).toJson(), bob, SimpleHttpListener())
        create.run()
        val intent = Intent().putExtra("matchId", create.matchId).putExtra("opponentUserid", bob)
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.supportFragmentManager.findFragmentByTag("popup") as DialogFragment
        menu.requireView().findViewById<View>(R.id.positive1).performClick()

        val end = System.currentTimeMillis() + 10000
        while (!server.findMatch(create.matchId).getJSONArray("participants").getJSONObject(0).getBoolean("muteChat")) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
