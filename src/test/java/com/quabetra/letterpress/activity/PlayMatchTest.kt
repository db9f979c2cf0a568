package com.quabetra.letterpress.activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.fragment.GameOverPopup
import com.quabetra.letterpress.fragment.Message
import com.quabetra.letterpress.helper.DictionaryHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.ListMatches
import com.quabetra.letterpress.server.SubmitTurn
import com.quabetra.letterpress.widget.GameBoard
import com.quabetra.letterpress.widget.Letter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The board screen as the game list opens it: building and playing words, the words it refuses and
 * why, the end of a match, as Ann (participant 0) and Bob take turns.
 */
@Config(qualifiers = "w400dp-h800dp")
class PlayMatchTest : ServerTest() {
    override val words = listOf("cat", "cats", "at")
    private lateinit var ann: String
    private lateinit var bob: String

    @Before
    fun players() {
        bob = account("Bob")
        ann = signIn("Ann")
        // The one-time tips would stand in front of the popups under test.
        Utils.putBooleanPref("first-time-popups", false)
        Utils.putBooleanPref("first-time-submit", false)
    }

    /**
     * Ann starts a match against Bob on this board; owners gives the participant (0 Ann, 1 Bob)
     * of claimed tiles, and played the words already on it.
     */
    private fun newMatch(owners: Map<Int, Int> = emptyMap(), vararg played: String): String {
        val letters = "CATSSDUTCHEASTERAPRILXQZW"
        val data = ServerData(letters.map { it.code }.toIntArray())
        owners.forEach { (tile, owner) -> data.tiles[tile].owner = owner }
        val json = JSONObject(data.toJson()).put("usedWords", JSONArray(played)).put("usedTiles", JSONArray(played.map { 0 }))
        return CreateMatch(letters, json.toString(), bob, SimpleHttpListener()).also { it.run() }.matchId!!
    }

    /** Opens the match the way the game list does, once the list has it, and waits for the board. */
    private fun open(matchId: String): GameActivity {
        ListMatches(0, 20, null).run()
        val bounds = Bundle().apply { putInt("x", 40); putInt("y", 300); putInt("width", 100); putInt("height", 100) }
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java)
            .putExtra("gameId", matchId).putExtra("info", bounds)
        val activity = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        val refreshing = GameActivity::class.java.getDeclaredField("refreshOnResume").apply { isAccessible = true }
        await { letter(activity, 24).isShown && refreshing.get(activity) == false }
        return activity
    }

    private fun letter(activity: GameActivity, tile: Int): Letter =
        activity.findViewById<GameBoard>(R.id.gameBoard).findLetterById(tile + 1)

    private fun finger(activity: GameActivity, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        activity.findViewById<GameBoard>(R.id.gameBoard).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    private fun tap(activity: GameActivity, vararg tiles: Int) = tiles.forEach { tile ->
        val letter = letter(activity, tile)
        finger(activity, MotionEvent.ACTION_DOWN, letter.x + letter.width / 2, letter.y + letter.height / 2)
        finger(activity, MotionEvent.ACTION_UP, letter.x + letter.width / 2, letter.y + letter.height / 2)
        settle()
    }

    private fun drag(activity: GameActivity, tile: Int, x: Float, y: Float) {
        val letter = letter(activity, tile)
        val fromX = letter.x + letter.width / 2
        val fromY = letter.y + letter.height / 2
        finger(activity, MotionEvent.ACTION_DOWN, fromX, fromY)
        for (step in 1..10) finger(activity, MotionEvent.ACTION_MOVE, fromX + (x - fromX) * step / 10, fromY + (y - fromY) * step / 10)
        finger(activity, MotionEvent.ACTION_UP, x, y)
        settle()
    }

    /** Lets about half a second pass, for animations and requests. */
    private fun settle() {
        val end = System.currentTimeMillis() + 500
        await { System.currentTimeMillis() > end }
    }

    /** Both score labels, participant 0's first. */
    private fun scores(activity: GameActivity): List<String> {
        val board = activity.findViewById<GameBoard>(R.id.gameBoard)
        return (0 until board.childCount).mapNotNull { board.getChildAt(it).findViewById<TextView>(R.id.label)?.text?.toString() }
    }

    private fun popup(activity: GameActivity): Message {
        settle()
        return activity.supportFragmentManager.fragments.filterIsInstance<Message>().last()
    }

    private fun popupText(activity: GameActivity): String = popup(activity).requireView().let { view ->
        listOf(R.id.title, R.id.message, R.id.tv_message).mapNotNull { view.findViewById<TextView>(it)?.text }.joinToString(" ")
    }

    private fun press(activity: GameActivity, button: Int) {
        popup(activity).requireView().findViewById<View>(button).performClick()
        settle()
    }

    private fun submit(activity: GameActivity) {
        activity.findViewById<View>(R.id.statusText).performClick()
        settle()
    }

    private fun usedWords(matchId: String) = server.findMatch(matchId).getJSONObject("serverData").getJSONArray("usedWords")

    @Test
    fun aWordIsBuiltByTappingAndDraggingWithTheScoreItWouldTake() {
        // Bob holds the T.
        val activity = open(newMatch(mapOf(2 to 1)))
        tap(activity, 0, 1)
        assertEquals("CA", activity.wordContainer.getWord())
        assertEquals(listOf("2", "1"), scores(activity))

        val a = letter(activity, 1)
        drag(activity, 2, a.x + a.width * 1.5f, a.y + a.height / 2)
        assertEquals("CAT", activity.wordContainer.getWord())
        assertEquals(listOf("3", "0"), scores(activity))

        val t = letter(activity, 2)
        drag(activity, 0, t.x + t.width / 2 + 5, t.y + t.height / 2)
        assertEquals("ATC", activity.wordContainer.getWord())

        tap(activity, 1)
        assertEquals("TC", activity.wordContainer.getWord())
        assertEquals(listOf("2", "0"), scores(activity))

        drag(activity, 2, t.x, 700f)
        assertEquals("C", activity.wordContainer.getWord())
        assertEquals(listOf("1", "1"), scores(activity))
    }

    @Test
    fun aPlayedWordTakesTheOpponentsFreeTilesAndBobSeesTheNewBoard() {
        // Bob's C is protected by his A and D beside it; his A is not.
        val match = newMatch(mapOf(0 to 1, 1 to 1, 5 to 1))
        val activity = open(match)
        tap(activity, 0, 1, 2)
        submit(activity)

        await { usedWords(match).length() == 1 }
        assertEquals("cat", usedWords(match).getString(0))
        await { scores(activity) == listOf("2", "2") }
        assertEquals(listOf(1, 0, 0), (0..2).map { letter(activity, it).tile.owner })

        // Back, once the new scores have shown, leaves the board.
        settle()
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        await { activity.isFinishing }

        signInAs(bob, "Bob")
        val bobsBoard = open(match)
        assertEquals(listOf(1, 0, 0), (0..2).map { letter(bobsBoard, it).tile.owner })
        assertEquals(listOf("2", "2"), scores(bobsBoard))
    }

    @Test
    fun aRefusedWordSaysWhyAndIsNotSent() {
        val match = newMatch(emptyMap(), "cats")
        // Loaded by the game list before any board opens.
        DictionaryHelper.loadBadWords()
        DictionaryHelper.loadProperNouns()
        Utils.setBooleanPref("addWordDisputeButton", true)
        com.quabetra.letterpress.Constants.loadConstants()

        signInAs(bob, "Bob")
        val bobsBoard = open(match)
        tap(bobsBoard, 0, 1, 2)
        submit(bobsBoard)
        val toast = bobsBoard.findViewById<View>(R.id.layout1).findViewById<TextView>(R.id.title_textview)
        assertTrue(toast.text.startsWith("It's not your turn!"))

        signInAs(ann, "Ann")
        val activity = open(match)
        fun refused(vararg tiles: Int): String {
            tap(activity, *tiles)
            submit(activity)
            return popupText(activity).also { activity.findViewById<View>(R.id.scoreText).performClick() }
        }
        assertTrue(refused(0).startsWith("Too Short"))
        press(activity, R.id.button1)
        println(refused(0, 1, 2, 3))
        press(activity, R.id.button1)
        println(refused(0, 1, 2))
        press(activity, R.id.button1)
        println(refused(5, 6, 7, 8, 9))
        press(activity, R.id.button1)
        // Ann's own filter: the second button opens the filter setting.
        println(refused(1, 3, 4))
        press(activity, R.id.button2)
        println(shadowOf(activity).nextStartedActivity)
        Preferences.setUseBadWords(true)
        println(refused(1, 3, 4))
        press(activity, R.id.button1)
        // Not in the dictionary: the second button mails the word in.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("*/*"), android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail"; name = "Mail" }
        })
        println(refused(21, 22))
        press(activity, R.id.button2)
        println(shadowOf(activity).nextStartedActivity)
        assertEquals(1, usedWords(match).length())
    }
}
