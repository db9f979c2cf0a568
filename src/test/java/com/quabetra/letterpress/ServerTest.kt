package com.quabetra.letterpress

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.activity.MoreActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.ListItem
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.Group
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.AdsHelper
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.RespondToInvitation
import com.quabetra.letterpress.server.SetGroupName
import gameserver.GameServer
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // Match, group and user ids start over with each server, and the caches outlive a test.
        GameCache.getInstance().clearGames()
        GroupCache.clear()
        PlayerCache.getInstance().clearPlayers()
        TurnCounts.load(null)
        Utils.setStringPref("api-server", server.baseUrl())
        // Constants are read once per process: read them again from this test's fresh settings.
        reloadConstants()
    }

    /** Makes Constants read the stored settings again, as at the app's next start. */
    protected fun reloadConstants() {
        Constants::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(null, false)
        Constants.loadConstants()
    }

    @After
    fun stopServer() {
        // What the app started would otherwise post onto the main looper of the next test.
        await { appAtRest() }
        server.stop()
        // Ads started by a signed-in launch would otherwise show between the next test's turns.
        AdsHelper.release()
    }

    /** Whether no other thread runs the app's code, no RunnableHelper task waits, and the main looper has nothing due. */
    private fun appAtRest(): Boolean {
        val scope = RunnableHelper::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(RunnableHelper) as CoroutineScope
        return scope.coroutineContext.job.children.none() && shadowOf(Looper.getMainLooper()).isIdle &&
            Thread.getAllStackTraces().none { (thread, stack) -> thread != Thread.currentThread() && stack.any { it.className.startsWith("com.quabetra") } }
    }

    /** Ann and Bob, the two players of most tests, once signInAnnBesideBob or the test has made them. */
    protected lateinit var ann: String
    protected lateinit var bob: String

    /** Makes Bob's account, then Ann's, and signs the app in as Ann. */
    protected fun signInAnnBesideBob() {
        bob = account("Bob")
        ann = signIn("Ann")
    }

    /** Starts the app's screen that the intent names, in a QuabetraActivity as the app starts it. */
    protected fun open(intent: Intent): QuabetraActivity = Robolectric.buildActivity(QuabetraActivity::class.java, intent).setup().get()

    /** Starts the app's screen of this fragment class, in a QuabetraActivity. */
    protected fun open(screen: Class<*>): QuabetraActivity = open(Intent().putExtra("classname", screen.name))

    /** Starts the More screen, as the game list's More button does. */
    protected fun more(): MoreActivity = Robolectric.buildActivity(MoreActivity::class.java).setup().get()

    /** Taps the More screen's row and starts the screen it opens in QuabetraActivity. */
    protected fun MoreActivity.open(row: String): QuabetraActivity {
        tapRow(findViewById<ListView>(R.id.listView), row)
        return open(shadowOf(this).nextStartedActivityForResult.intent)
    }

    /** Makes an account on the server; the app is not signed in as it. */
    protected fun account(name: String): String = server.addAccount(name, "$name-password")

    /** Makes an account and signs the app in as it. */
    protected fun signIn(name: String): String = account(name).also { signInAs(it, name) }

    /** Starts a match of the signed-in player against opponent (the player's turn), owners giving claimed tiles' participant (0 or 1); returns its id. */
    protected fun createMatch(opponent: String, owners: Map<Int, Int> = emptyMap()): String {
        val letters = "CATSCATSCATSCATSCATSCATSC"
        val data = ServerData(letters.map { it.code }.toIntArray())
        owners.forEach { (tile, owner) -> data.tiles[tile].owner = owner }
        return CreateMatch(letters, data.toJson(), opponent, SimpleHttpListener()).also { it.run() }.matchId!!
    }

    /** Makes the signed-in player's group; returns its id. */
    protected fun makeGroup(name: String): String {
        SetGroupName(name, "", null).run()
        return myGroup().groupId
    }

    /** The signed-in player's own group, as the server gives it. */
    protected fun myGroup(): Group = GetMyGroup(null).apply { run() }.group

    /** Invites the player to the group and has them accept, then signs the app in again as before. */
    protected fun addMember(groupId: String, userId: String, name: String) {
        val me = Utils.getUserId()
        val myName = Utils.getUserName()
        InviteGroupMember(userId, groupId, false, null).run()
        signInAs(userId, name)
        RespondToInvitation(groupId, true, false, null).run()
        signInAs(me, myName)
    }

    /** Signs the app in as an existing account, forgetting the last player's credentials. */
    protected fun signInAs(userId: String, name: String) {
        Utils.setUserId(userId)
        Utils.setUserName(name)
        Utils.setPassword("$name-password")
        forgetCredentials()
    }

    /** The JDK sends the last Basic credentials without being asked again: forget them. */
    protected fun forgetCredentials() {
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

    /** The texts the view shows, depth first, each trimmed, joined by spaces; empty ones left out. */
    protected fun textOf(view: View): String = when (view) {
        is ViewGroup -> (0 until view.childCount).map { textOf(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        is TextView -> view.text.toString().trim()
        else -> ""
    }

    /** Taps the list's row whose item has this user id: the row's own click if it has one, else the list's item click. */
    protected fun tapRow(list: ListView, userId: String) {
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? ListItem)?.userId == userId }
        val row = list.adapter.getView(position, null, list)
        if (row.hasOnClickListeners()) row.performClick() else list.performItemClick(row, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The list's rows as views, each made and bound as the list makes and binds them. */
    protected fun rows(list: RecyclerView): List<View> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    /** A finger down and up on the view, for views that act on touch rather than click. */
    protected fun touch(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** A finger put down on the view and dragged by (dx, dy) px. */
    protected fun drag(view: View, dx: Float, dy: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, part) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 20 + dx * part, 500 + dy * part, 0))
        }
    }

    /**
     * Launches the app's launcher activity as a newly started app (it holds no matches until the
     * server lists them), for a player who has seen its first-run popups.
     */
    protected fun launchApp(): MainActivity {
        GameCache.getInstance().clearGames()
        Utils.setBooleanPref("welcome-popup-shown", true)
        Utils.setBooleanPref("push-permission-shown", true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Taps the game list's title, waits for the groups panel to slide in, and gives its rows. */
    protected fun openGroups(activity: MainActivity): List<View> {
        activity.findViewById<View>(R.id.title_layout).performClick()
        await { activity.findViewById<View>(R.id.group_panel_container).visibility == View.VISIBLE }
        return rows(activity.findViewById(R.id.list_view_groups))
    }

    /** Waits for the activity's popup (a dialog added under the tag "popup") to show, and gives its view. */
    protected fun popupView(activity: FragmentActivity): View {
        var view: View? = null
        await { view = (activity.supportFragmentManager.findFragmentByTag("popup") as DialogFragment?)?.view; view != null }
        return view!!
    }

    /** The player's seat in the match, as the server holds it. */
    protected fun seatOf(matchId: String, userId: String): JSONObject {
        val seats = server.findMatch(matchId).getJSONArray("participants")
        return (0 until seats.length()).map { seats.getJSONObject(it) }.first { it.optString("userId") == userId }
    }
}
