package com.quabetra.letterpress.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.firebase.messaging.RemoteMessage
import com.quabetra.letterpress.GcmMessageHandler
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.ListChat
import com.quabetra.letterpress.server.ListMatches
import com.quabetra.letterpress.server.SendChatMessage
import com.quabetra.letterpress.server.SetChatMute
import com.quabetra.letterpress.widget.UnreadChatIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The chat of a match between Ann (the app) and Bob (a second account), opened from the board's
 * unread-chat icon.
 */
class ChatActivityTest : ServerTest() {
    private lateinit var ann: String
    private lateinit var bob: String
    private lateinit var matchId: String
    private lateinit var board: ActivityController<GameActivity>
    private val game get() = board.get()
    private lateinit var chat: ChatActivity
    private val app get() = RuntimeEnvironment.getApplication()

    /** Ann's match with Bob, in which Bob has said each line; the game list has fetched it. */
    private fun match(vararg bobSays: String) {
        ann = signIn("Ann")
        bob = account("Bob")
        val letters = "CATSCATSCATSCATSCATSCATSC"
        val create = CreateMatch(letters, ServerData(letters.map { it.code }.toIntArray()).toJson(), bob, SimpleHttpListener())
        create.run()
        matchId = create.matchId!!
        asBob { for (line in bobSays) SendChatMessage(matchId, line, null).run() }
        ListMatches(0, 20, null).run()
    }

    private fun asBob(action: () -> Unit) {
        signInAs(bob, "Bob")
        action()
        signInAs(ann, "Ann")
    }

    private fun icon() = game.findViewById<ViewGroup>(R.id.gameBoard).let { board ->
        (0 until board.childCount).map { board.getChildAt(it) }.firstOrNull { it is UnreadChatIcon }
    }

    /** Opens the board, then the chat through the board's unread-chat icon. */
    private fun openChat(): ListView {
        val intent = Intent(app, GameActivity::class.java).putExtra("gameId", matchId)
        board = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        await { icon() != null }
        icon()!!.performClick()
        board.pause()
        chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        return chat.findViewById(R.id.list_view)
    }

    /** The texts of the rows on screen: date headers and messages. */
    private fun ListView.rows() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.editText).text.toString() }

    private fun ListView.lastRow() = rows().lastOrNull()

    /** The text of the message on screen, closed with its OK button. */
    private fun readMessage(): String {
        shadowOf(chat.mainLooper).idle()
        val popup = (chat.supportFragmentManager.findFragmentByTag("popup") as DialogFragment).requireView()
        return popup.findViewById<TextView>(R.id.message).text.toString().also { popup.findViewById<View>(R.id.button1).performClick() }
    }

    private fun chats() = ListChat(matchId, 0, 200, SimpleHttpListener()).apply { run() }.chats.map { it.chatText }

    private fun send(text: String) {
        chat.findViewById<EditText>(R.id.editText).setText(text)
        chat.findViewById<View>(R.id.send).performClick()
    }

    /** A finger pulling the list down from its top end (or up from its bottom end) by 300 px. */
    private fun pull(down: Boolean) {
        val layout = chat.findViewById<View>(R.id.swipyrefreshlayout)
        val time = SystemClock.uptimeMillis()
        val ys = if (down) listOf(50f, 60f, 350f, 350f) else listOf(350f, 340f, 50f, 50f)
        val actions = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
        for (i in 0..3) layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, actions[i], 100f, ys[i], 0))
    }

    @Test
    fun theConversationLoadsPageAfterPageUnderADateHeader() {
        val lines = List(100) { "line ${it + 1}" }
        match(*lines.toTypedArray())
        SendChatMessage(matchId, "hello Bob", null).run()
        val list = openChat()

        await { list.adapter.count == 102 }
        val rows = (0 until 102).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.editText).text.toString() }
        assertEquals(SimpleDateFormat("E, MMM d", Locale.US).format(Date()), rows[0].substringBeforeLast(","))
        assertEquals(lines + "hello Bob", rows.drop(1))
    }

    @Test
    fun pullingDownReloadsAndPullingUpLoadsMore() {
        match("hi Ann")
        val list = openChat()
        await { list.lastRow() == "hi Ann" }

        asBob { SendChatMessage(matchId, "still there?", null).run() }
        pull(down = true)
        await { list.rows().drop(1) == listOf("hi Ann", "still there?") }

        asBob { SendChatMessage(matchId, "bye", null).run() }
        pull(down = false)
        await { list.rows().drop(1) == listOf("hi Ann", "still there?", "bye") }
    }

    @Test
    fun aTypedMessageIsSentAndShownButAnEmptyOneIsNot() {
        match("hi Ann")
        val list = openChat()

        send("")
        send("hello Bob")

        await { list.lastRow() == "hello Bob" }
        assertEquals(listOf("hi Ann", "hello Bob"), chats())
    }

    @Test
    fun readingBobsMessagesClearsTheUnreadCountsAndBackReturnsToTheBoard() {
        match("hi Ann")
        val list = openChat()
        await { list.lastRow() == "hi Ann" }

        await { server.findMatch(matchId).getJSONArray("participants").getJSONObject(0).getInt("chatsUnread") == 0 }
        chat.findViewById<View>(R.id.back).performClick()
        assertTrue(chat.isFinishing)
        // The board comes back to the front and refreshes the game the list shows.
        board.resume()
        await { GameCache.getInstance().getGame(matchId).participants[0].unreadChatCount == 0 }
        assertEquals(null, icon())
    }

    @Test
    fun theMenuMutesUnmutesAndCopiesTheConversation() {
        match("hi Ann")
        val list = openChat()
        fun menu(button: Int) {
            chat.findViewById<View>(R.id.menu).performClick()
            shadowOf(chat.mainLooper).idle()
            (chat.supportFragmentManager.findFragmentByTag("popup") as DialogFragment).requireView().findViewById<View>(button).performClick()
            shadowOf(chat.mainLooper).idle()
        }
        fun muted() = server.findMatch(matchId).getJSONArray("participants").getJSONObject(0).getBoolean("muteChat")

        menu(R.id.skip)
        assertEquals(chat.getString(R.string.block_opponent_chats), readMessage())
        menu(R.id.positive1)
        await { muted() && list.lastRow() == "Ann muted the chat" }
        send("hello")
        assertEquals(chat.getString(R.string.chat_is_muted), readMessage())

        menu(R.id.negative1)
        await { !muted() && list.lastRow() == "Ann unmuted the chat" }
        menu(R.id.decline)
        val clip = (chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.startsWith("Bob: hi Ann - ") && clip.contains("\n\nAnn: Ann unmuted the chat - "))
    }

    @Test
    fun bobsPushesBringInHisMessagesAndHisMute() {
        match("hi Ann")
        val list = openChat()
        await { list.lastRow() == "hi Ann" }
        val handler = Robolectric.buildService(GcmMessageHandler::class.java).create().get()
        fun push(type: Int) = handler.onMessageReceived(RemoteMessage(mapOf("userId" to ann, "matchId" to matchId, "notificationType" to "$type")))

        asBob { SendChatMessage(matchId, "your turn", null).run() }
        push(110)
        await { list.lastRow() == "your turn" }

        asBob { SetChatMute(matchId, ann, true, SimpleHttpListener()).run() }
        push(113)
        shadowOf(chat.mainLooper).idle()
        send("ok")
        assertEquals(chat.getString(R.string.opponent_chat_is_muted), readMessage())
    }
}
