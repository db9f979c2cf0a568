package com.quabetra.letterpress

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.quabetra.letterpress.data.GameCache
import gameserver.GameServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests that run the app against the stand-in game server, started on a free port of
 * 127.0.0.1 for each test, with the app's "api-server" setting pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    protected lateinit var server: GameServer

    /** The server's word list; null loads the app's own lists from assets/dict. */
    protected open val words: List<String>? = listOf("cat")

    @Before
    fun startServer() {
        server = (words?.let { GameServer(it) } ?: GameServer()).start(0)
        // Match ids start over with each server, and the cache outlives a test.
        GameCache.getInstance().clearGames()
        Utils.setStringPref("api-server", server.baseUrl())
        Constants.loadConstants()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Makes an account on the server; the app is not signed in as it. */
    protected fun account(name: String): String = server.addAccount(name, "$name-password")

    /** Makes an account and signs the app in as it. */
    protected fun signIn(name: String): String = account(name).also { signInAs(it, name) }

    /** Signs the app in as an existing account, forgetting the last player's credentials. */
    protected fun signInAs(userId: String, name: String) {
        Utils.setUserId(userId)
        Utils.setUserName(name)
        Utils.setPassword("$name-password")
        // The JDK sends the last Basic credentials without being asked again.
        val http = "sun.net.www.protocol.http."
        Class.forName(http + "AuthCacheValue").getMethod("setAuthCache", Class.forName(http + "AuthCache"))
            .invoke(null, Class.forName(http + "AuthCacheImpl").getConstructor().newInstance())
    }

    /** Runs the main looper until done holds, failing after ten seconds. */
    protected fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** A finger down and up on the view, for views that act on touch rather than click. */
    protected fun touch(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }
}
