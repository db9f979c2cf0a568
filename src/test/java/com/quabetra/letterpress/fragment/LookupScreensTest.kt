package com.quabetra.letterpress.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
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
 * The screens that look a name or word up on the server as it is typed, then act on it.
 */
@RunWith(RobolectricTestRunner::class)
class LookupScreensTest {
    private lateinit var server: GameServer
    private lateinit var ann: String

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        Utils.setStringPref("api-server", server.baseUrl())
        ann = server.addAccount("Ann", "a")
        Utils.setUserId(ann)
        Utils.setPassword("a")
        Utils.setUserName("Ann")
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

    /** Types the text, waits for the lookup to enable the button, and taps it. */
    private fun QuabetraActivity.enterAndTap(field: Int, button: Int, text: String) {
        findViewById<EditText>(field).setText(text)
        val tap = findViewById<View>(button)
        await { tap.isEnabled }
        tap.performClick()
    }

    @Test
    fun aFoundUsernameIsAddedAsFavorite() {
        val bob = server.addAccount("Bob", "b")
        open(AddFavoriteFragment::class.java).enterAndTap(R.id.addfav_edit, R.id.button1, "Bob")

        await { server.favorites(ann, false) == listOf(bob) }
    }
}
