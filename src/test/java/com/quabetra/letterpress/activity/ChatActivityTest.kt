/*
 * Runs ChatActivity against the game server through the screens a player uses. match builds the
 * match and Bob's lines by switching the signed-in account. openBoard starts GameActivity and
 * waits for its unread-chat icon, and openChat taps that icon and starts the ChatActivity it
 * launched. These must run in that order, since each reads the state the one before set. Tests
 * then drive the list with taps, drags and pushes. What the list, popups and clipboard show is
 * checked against the server through seatOf and ListChat.
 */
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
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.quabetra.letterpress.GcmMessageHandler
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ListChat
import com.quabetra.letterpress.server.ListMatches
import com.quabetra.letterpress.server.SendChatMessage
import com.quabetra.letterpress.server.SetChatMute
import com.quabetra.letterpress.widget.UnreadChatIcon
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The chat of a match between Ann (the app) and Bob (a second account), opened from the board's
 * unread-chat icon.
 */
class ChatActivityTest : ServerTest() {
    private lateinit var matchId: String
    /**
     * The controller is kept, not just the activity, so a test can pause and resume the board
     * around the chat.
     */
    private lateinit var board: ActivityController<GameActivity>
    private lateinit var chat: ChatActivity

    /** A match between Ann and Bob, made by Bob when bobStarts, in which Bob has said each line. */
    private fun match(vararg bobSays: String, bobStarts: Boolean = false) {
        signInAnnBesideBob()
        if (bobStarts) asBob { matchId = createMatch(ann) } else matchId = createMatch(bob)
        bobSays(*bobSays)
        // The game list fetches the match, with its unread count.
        ListMatches(0, 20, null).run()
    }

    /**
     * The action's server calls carry Bob's credentials, and Ann is signed in again afterwards.
     */
    private fun asBob(action: () -> Unit) {
        signInAs(bob, "Bob")
        action()
        signInAs(ann, "Ann")
    }

    private fun bobSays(vararg lines: String) = asBob { for (line in lines) SendChatMessage(matchId, line, null).run() }

    /** A push to Ann about this match, as the server sends when Bob chats (110) or mutes (113). */
    private fun push(type: Int) {
        val handler = Robolectric.buildService(GcmMessageHandler::class.java).create().get()
        handler.onMessageReceived(RemoteMessage(mapOf("userId" to ann, "matchId" to matchId, "notificationType" to "$type")))
    }

    private fun icons() = board.get().findViewById<ViewGroup>(R.id.gameBoard).let { board ->
        (0 until board.childCount).map { board.getChildAt(it) }.filterIsInstance<UnreadChatIcon>()
    }

    private fun openBoard() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("gameId", matchId)
        board = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        await { icons().isNotEmpty() }
    }

    /** Taps the board's unread-chat icon and opens the chat it starts. */
    private fun openChat(): ListView {
        // The newest icon is tapped, and the board is paused as it would be when covered. The chat
        // is then built from the intent the board started.
        icons().last().performClick()
        board.pause()
        chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(board.get()).nextStartedActivity).setup().get()
        return chat.findViewById(R.id.list_view)
    }

    /** The texts of the rows on screen: date headers and messages. */
    private fun ListView.rows() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.editText).text.toString() }

    /**
     * Null while no rows are on screen, so awaits on it keep waiting.
     */
    private fun ListView.lastRow() = rows().lastOrNull()

    /** The text of the message on screen, closed with its OK button. */
    private fun readMessage(): String {
        // A popup closed just before leaves only once the looper runs.
        shadowOf(chat.mainLooper).idle()
        val popup = popupView(chat)
        return popup.findViewById<TextView>(R.id.message).text.toString().also { popup.findViewById<View>(R.id.button1).performClick() }
    }

    private fun send(text: String) {
        // Sending goes through the same field and button the player uses, so an empty text reaches
        // the activity's own check.
        chat.findViewById<EditText>(R.id.editText).setText(text)
        chat.findViewById<View>(R.id.send).performClick()
    }

    /** A finger pulling the list down from its top end (or up from its bottom end) by 300 px. */
    private fun pull(down: Boolean) = drag(chat.findViewById(R.id.swipyrefreshlayout), 0f, if (down) 300f else -300f)

    /**
     * Mute state is read from Ann's seat on the server, not from the screen.
     */
    private fun annMuted() = seatOf(matchId, ann).getBoolean("muteChat")

    @Test
    fun theConversationLoadsPageAfterPageUnderADateHeader() {
        // 100 lines from Bob plus Ann's one make 101 messages, and the date header above them
        // makes 102 rows.
        val lines = List(100) { "line ${it + 1}" }
        match(*lines.toTypedArray())
        SendChatMessage(matchId, "hello Bob", null).run()
        openBoard()
        val list = openChat()

        // Rows are taken from the adapter rather than the children on screen, since only part of
        // the 102 fits; a count of 102 means every page has arrived.
        await { list.adapter.count == 102 }
        val rows = (0 until 102).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.editText).text.toString() }
        // The header, up to its last comma, must equal today's date formatted as E, MMM d in US
        // English.
        assertEquals(SimpleDateFormat("E, MMM d", Locale.US).format(Date()), rows[0].substringBeforeLast(","))
        assertEquals(lines + "hello Bob", rows.drop(1))
    }

    @Test
    fun pullingDownReloadsAndPullingUpLoadsMore() {
        match("hi Ann")
        openBoard()
        val list = openChat()
        // Waiting for the first load keeps it from replacing what the pull brings.
        await { list.lastRow() == "hi Ann" }

        bobSays("still there?")
        // Bob's new line arrives with no push, only through the pull from the top.
        pull(down = true)
        await { list.rows().drop(1) == listOf("hi Ann", "still there?") }

        bobSays("bye")
        pull(down = false)
        await { list.rows().drop(1) == listOf("hi Ann", "still there?", "bye") }
    }

    @Test
    fun aSidewaysDragTheSystemCancelsSlidesBobsTimeBackOut() {
        match("hi Ann")
        openBoard()
        val list = openChat()
        await { list.lastRow() == "hi Ann" }
        // This is the last row's time view; its left margin measures how far a drag has slid it.
        val time = list.getChildAt(list.childCount - 1).findViewById<View>(R.id.time)
        fun margin() = (time.layoutParams as RelativeLayout.LayoutParams).leftMargin
        val shut = margin()

        val t = SystemClock.uptimeMillis()
        // Going down at x 300 and moving to x 100 is a 200 px drag to the left at a fixed height.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 50f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, 50f, 0))
        assertTrue(margin() < shut)
        // The gesture ends with a cancel instead of an up, and the margin must still return to
        // where it started.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100f, 50f, 0))
        await { margin() == shut }
    }

    @Test
    fun aTypedMessageIsSentAndShownButAnEmptyOneIsNot() {
        match("hi Ann")
        openBoard()
        val list = openChat()
        // The player types once the conversation has loaded (a load still out would replace the list).
        await { list.lastRow() == "hi Ann" }

        // The empty send adds nothing, so the server stores only the two lines checked below.
        send("")
        send("hello Bob")

        await { list.lastRow() == "hello Bob" }
        assertEquals(listOf("hi Ann", "hello Bob"), ListChat(matchId, 0, 100, SimpleHttpListener()).apply { run() }.chats.map { it.chatText })
    }

    @Test
    fun readingBobsMessagesClearsTheUnreadCountsAndBackReturnsToTheBoard() {
        match("hi Ann", bobStarts = true)
        openBoard()
        // Bob's second line arrives while the board is open, and the 110 push raises the cached
        // unread count to 2.
        bobSays("still there?")
        push(110)
        await { GameCache.getInstance().getGame(matchId).participants[1].unreadChatCount == 2 }
        val list = openChat()

        await { list.rows().drop(1) == listOf("hi Ann", "still there?") }
        // Opening the chat marks Ann's seat as read on the server.
        await { seatOf(matchId, ann).getInt("chatsUnread") == 0 }
        chat.findViewById<View>(R.id.back).performClick()
        // Back finishes the chat without starting anything else, so the board's controller is
        // resumed here.
        assertTrue(chat.isFinishing)
        // The board comes back to the front and refreshes the game the list shows.
        board.resume()
        await { GameCache.getInstance().getGame(matchId).participants[1].unreadChatCount == 0 }
        assertEquals(listOf<View>(), icons())
    }

    @Test
    fun theMenuMutesUnmutesAndCopiesTheConversation() {
        match("hi Ann")
        openBoard()
        val list = openChat()
        await { list.lastRow() == "hi Ann" }
        // skip shows what muting does, positive1 mutes, negative1 unmutes and decline copies the
        // transcript, as the check after each tap shows.
        fun menu(button: Int) {
            chat.findViewById<View>(R.id.menu).performClick()
            // A popup closed just before leaves only once the looper runs.
            shadowOf(chat.mainLooper).idle()
            popupView(chat).findViewById<View>(button).performClick()
        }

        menu(R.id.skip)
        assertEquals(chat.getString(R.string.block_opponent_chats), readMessage())
        menu(R.id.positive1)
        // Muting adds a line from Ann to the conversation, and her seat on the server records it.
        await { annMuted() && list.lastRow() == "Ann muted the chat" }
        send("hello")
        // With her own mute on, Ann's message is refused and a popup explains why.
        assertEquals(chat.getString(R.string.chat_is_muted), readMessage())

        menu(R.id.negative1)
        await { !annMuted() && list.lastRow() == "Ann unmuted the chat" }
        menu(R.id.decline)
        assertEquals(chat.getString(R.string.chat_transcript_copied), readMessage())
        val clip = (chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // Each message in the copy reads name, colon, text and a dash followed by more, with a
        // blank line between messages.
        assertTrue(clip.startsWith("Bob: hi Ann - ") && clip.contains("\n\nAnn: Ann unmuted the chat - "))
    }

    @Test
    fun bobsPushesBringInHisMessagesAndHisMute() {
        match("hi Ann")
        openBoard()
        val list = openChat()
        await { list.lastRow() == "hi Ann" }

        bobSays("your turn")
        // A chat push while the chat is open brings the new line into the list.
        push(110)
        await { list.lastRow() == "your turn" }

        // Bob mutes Ann on the server, the 113 push tells the app, and idling lets the chat act on
        // it before Ann sends.
        asBob { SetChatMute(matchId, ann, true, SimpleHttpListener()).run() }
        push(113)
        shadowOf(chat.mainLooper).idle()
        send("ok")
        // Bob's mute refuses the message with a different text than Ann's own mute.
        assertEquals(chat.getString(R.string.opponent_chat_is_muted), readMessage())
    }
}
