/*
 * Plays matches on the board screen against the test server, with Ann signed in beside Bob.
 * newMatch creates a match from a fixed 25-letter board with chosen tile owners and already played
 * words. open loads that match the way the game list does, and tap, drag and finger send raw touch
 * events to the GameBoard. settle and await sit between every action and its check, because
 * animations and server requests finish after the call that starts them. popup, popupText and
 * press read and answer the Message popups. Tests then compare the on-screen word, scores and tile
 * owners with the match record the server holds, often switching sides with signInAs to reopen the
 * same match.
 */
package com.quabetra.letterpress.activity

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.fragment.BadWordsFragment
import com.quabetra.letterpress.fragment.DefinitionFragment
import com.quabetra.letterpress.fragment.GameOverPopup
import com.quabetra.letterpress.fragment.Message
import com.quabetra.letterpress.fragment.ProfileFragment
import com.quabetra.letterpress.fragment.ProgressDialog
import com.quabetra.letterpress.helper.DictionaryHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.AppConfig
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.EndMatchInTurn
import com.quabetra.letterpress.server.ListMatches
import com.quabetra.letterpress.server.SubmitTurn
import com.quabetra.letterpress.widget.GameBoard
import com.quabetra.letterpress.widget.Letter
import com.quabetra.letterpress.widget.MiniBoard
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    // ZAX is a word the app's own dictionary lacks.
    override val words = listOf("cat", "cats", "at", "zax")

    @Before
    fun players() {
        // Each test starts signed in as Ann, and every change of side goes through signInAs.
        signInAnnBesideBob()
        // The one-time tips would stand in front of the popups under test.
        Utils.putBooleanPref("first-time-popups", false)
        Utils.putBooleanPref("first-time-submit", false)
    }

    /**
     * Ann starts a match against Bob on this board; owners gives the participant (0 Ann, 1 Bob)
     * of claimed tiles, and played the words already played on it.
     */
    private fun newMatch(owners: Map<Int, Int> = emptyMap(), vararg played: String): String {
        // The tile index is the string index: C0 A1 T2 S3 S4 D5 U6 T7 C8 H9 … X21 Q22 Z23 W24. So
        // tiles 0-2 spell CAT, 0-3 CATS and 5-9 DUTCH.
        val letters = "CATSSDUTCHEASTERAPRILXQZW"
        // ServerData is built from the letters' character codes. The owners map then marks the
        // claimed tiles and leaves the rest free.
        val data = ServerData(letters.map { it.code }.toIntArray())
        owners.forEach { (tile, owner) -> data.tiles[tile].owner = owner }
        // usedTiles gets one 0 per played word, so the two arrays stay the same length.
        val json = JSONObject(data.toJson()).put("usedWords", JSONArray(played)).put("usedTiles", JSONArray(played.map { 0 }))
        // CreateMatch is run directly rather than queued, so matchId is already set when run
        // returns. Bob is the opponent.
        return CreateMatch(letters, json.toString(), bob, SimpleHttpListener()).also { it.run() }.matchId!!
    }

    /** Opens the match the way the game list does, once the list has it, and waits for the board. */
    private fun open(matchId: String): GameActivity {
        // Listing the matches first puts the new match into the game cache, the same step the mini
        // board test takes before reading the cache.
        ListMatches(0, 20, null).run()
        // GameActivity receives the info bundle of x, y, width and height alongside gameId, as the
        // list sends it.
        val bounds = Bundle().apply { putInt("x", 40); putInt("y", 300); putInt("width", 100); putInt("height", 100) }
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java)
            .putExtra("gameId", matchId).putExtra("info", bounds)
        val activity = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        // The board counts as ready when the last tile, 24, is shown and refreshOnResume has
        // cleared after the first fetch.
        await { letter(activity, 24).isShown && !flag(activity, "refreshOnResume") }
        return activity
    }

    /** The board's own flag of this name: refreshOnResume until the first fetch, turnSubmitting while a turn goes out. */
    private fun flag(activity: GameActivity, name: String) =
        GameActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.getBoolean(activity)

    /**
     * GameBoard numbers its letters from 1, so tile n is letter n + 1.
     */
    private fun letter(activity: GameActivity, tile: Int): Letter =
        activity.findViewById<GameBoard>(R.id.gameBoard).findLetterById(tile + 1)

    private fun finger(activity: GameActivity, action: Int, x: Float, y: Float) {
        // Down and up events share one timestamp, and the final 0 is the meta state.
        val time = SystemClock.uptimeMillis()
        activity.findViewById<GameBoard>(R.id.gameBoard).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    private fun tap(activity: GameActivity, vararg tiles: Int) = tiles.forEach { tile ->
        val letter = letter(activity, tile)
        // A tap is a down and an up at the letter's centre. The coordinates are the letter's
        // position inside the board, the view that receives the event.
        finger(activity, MotionEvent.ACTION_DOWN, letter.x + letter.width / 2, letter.y + letter.height / 2)
        finger(activity, MotionEvent.ACTION_UP, letter.x + letter.width / 2, letter.y + letter.height / 2)
        settle()
    }

    private fun drag(activity: GameActivity, tile: Int, x: Float, y: Float) {
        val letter = letter(activity, tile)
        val fromX = letter.x + letter.width / 2
        val fromY = letter.y + letter.height / 2
        finger(activity, MotionEvent.ACTION_DOWN, fromX, fromY)
        // Ten evenly spaced moves carry the finger from the centre to the target, so the board
        // sees a drag rather than a jump. Step 10 lands exactly on the target.
        for (step in 1..10) finger(activity, MotionEvent.ACTION_MOVE, fromX + (x - fromX) * step / 10, fromY + (y - fromY) * step / 10)
        finger(activity, MotionEvent.ACTION_UP, x, y)
        settle()
    }

    /** Lets half a second of the app's clock pass (and at least as much real time), for animations and requests. */
    private fun settle() {
        // Waits on the clock rather than on a condition, so it works whatever the screen is doing.
        val end = SystemClock.uptimeMillis() + 500
        await { SystemClock.uptimeMillis() > end }
    }

    /** Both score labels, participant 0's first. */
    private fun scores(activity: GameActivity): List<String> {
        val board = activity.findViewById<GameBoard>(R.id.gameBoard)
        // Only the children that have a label view hold a score. mapNotNull skips the others.
        return (0 until board.childCount).mapNotNull { board.getChildAt(it).findViewById<TextView>(R.id.label)?.text?.toString() }
    }

    /** The popup on top, once one shows. */
    private fun popup(activity: GameActivity): Message {
        settle()
        await { activity.supportFragmentManager.fragments.any { it is Message } }
        // The last Message in the fragment list is taken as the one on top.
        return activity.supportFragmentManager.fragments.filterIsInstance<Message>().last()
    }

    /**
     * Joins whichever of the three text views the popup has, so one helper reads the title and
     * message of every popup layout.
     */
    private fun popupText(activity: GameActivity): String = popup(activity).requireView().let { view ->
        listOf(R.id.title, R.id.message, R.id.tv_message).mapNotNull { view.findViewById<TextView>(it)?.text }.joinToString(" ")
    }

    /** Taps the popup's button, which must be there to tap. */
    private fun press(activity: GameActivity, button: Int) {
        val view = popup(activity).requireView().findViewById<View>(button)
        // Fails instead of clicking a hidden or disabled button.
        assertTrue("button shown", view.isShown && view.isEnabled)
        view.performClick()
        settle()
    }

    private fun submit(activity: GameActivity) {
        // Tapping statusText submits the built word.
        activity.findViewById<View>(R.id.statusText).performClick()
        settle()
    }

    /**
     * Reads the server's own record, so checks see what the server accepted rather than what the
     * screen shows.
     */
    private fun usedWords(matchId: String) = server.findMatch(matchId).getJSONObject("serverData").getJSONArray("usedWords")

    @Test
    fun aWordIsBuiltByTappingAndDraggingWithTheScoreItWouldTake() {
        // Bob holds the T.
        val activity = open(newMatch(mapOf(2 to 1)))
        // Building CA claims tiles 0 and 1 for Ann. The score is 2 to Bob's 1, which comes from
        // his T.
        tap(activity, 0, 1)
        assertEquals("CA", activity.wordContainer.getWord())
        assertEquals(listOf("2", "1"), scores(activity))

        val a = letter(activity, 1)
        // Dropping the T one and a half letter widths right of the A's left edge puts it after the
        // A. CAT takes Bob's T, making 3-0.
        drag(activity, 2, a.x + a.width * 1.5f, a.y + a.height / 2)
        assertEquals("CAT", activity.wordContainer.getWord())
        assertEquals(listOf("3", "0"), scores(activity))

        val t = letter(activity, 2)
        // t is re-read after the drag, so it is the T's new place in the word. Dropping the C just
        // right of the T's centre moves the C after the T, giving ATC.
        drag(activity, 0, t.x + t.width / 2 + 5, t.y + t.height / 2)
        assertEquals("ATC", activity.wordContainer.getWord())

        // Tapping a letter inside the word takes it back out, leaving TC at 2-0.
        tap(activity, 1)
        assertEquals("TC", activity.wordContainer.getWord())
        assertEquals(listOf("2", "0"), scores(activity))

        // Dragging the T down to y 700, away from the word, returns it to the board. C is left
        // alone, Bob has his T back, and the score is 1-1.
        drag(activity, 2, t.x, 700f)
        assertEquals("C", activity.wordContainer.getWord())
        assertEquals(listOf("1", "1"), scores(activity))
    }

    @Test
    fun aDragTheSystemCancelsLetsGoOfTheLetterSoTheNextTouchPicksUpAnother() {
        val activity = open(newMatch())
        val t = letter(activity, 2)
        // Down on the T, a move away, then CANCEL instead of UP, as happens when the system takes
        // over a gesture.
        finger(activity, MotionEvent.ACTION_DOWN, t.x + t.width / 2, t.y + t.height / 2)
        finger(activity, MotionEvent.ACTION_MOVE, t.x + t.width / 2, 700f)
        finger(activity, MotionEvent.ACTION_CANCEL, t.x + t.width / 2, 700f)
        settle()

        // The next tap must pick up the C on tile 0, not carry on with the T.
        tap(activity, 0)
        assertEquals("C", activity.wordContainer.getWord())
    }

    @Test
    fun theMiniBoardDrawsAFreeLetterAfterAProtectedOneInThePlainLetterColour() {
        ThemeHelper.setCurrentTheme("dark")
        // Ann's tile 4, the last of the bottom row, is protected by her 3 and 9; tile 5 after it is free.
        val match = newMatch(mapOf(3 to 0, 4 to 0, 9 to 0))
        ListMatches(0, 20, null).run()
        // The mini board is bound to the cached game and laid out at 250 by 250, so it has a size
        // to draw into.
        val board = MiniBoard(RuntimeEnvironment.getApplication()).apply { bind(GameCache.getInstance().getGame(match), true); layout(0, 0, 250, 250) }
        val colours = mutableListOf<Int>()
        // A Canvas that records only the paint colour of each drawText call, in drawing order, so
        // the letter colours can be compared by tile index.
        board.draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { colours += paint.color }
        })
        // Tile 0 and tile 5 are both free, so they must share the plain colour. Tile 5 is drawn
        // right after the protected tile 4, so a colour carried over from tile 4 would show here.
        assertEquals(colours[0], colours[5])
    }

    @Test
    fun aPlayedWordTakesTheOpponentsFreeTilesAndBobSeesTheNewBoard() {
        // Bob's C is protected by his A and D beside it; his A is not.
        val match = newMatch(mapOf(0 to 1, 1 to 1, 5 to 1))
        val activity = open(match)
        // Ann plays CAT on tiles 0-2. Bob's protected C stays his, while his unprotected A and the
        // free T go to Ann.
        tap(activity, 0, 1, 2)
        submit(activity)

        // The server record is checked first, then the test waits for the screen to catch up.
        await { usedWords(match).length() == 1 }
        assertEquals("cat", usedWords(match).getString(0))
        // Ann ends with A and T, and Bob keeps C and D, making 2-2.
        await { scores(activity) == listOf("2", "2") }
        assertEquals(listOf(1, 0, 0), (0..2).map { letter(activity, it).tile.owner })

        // Back, once the turn has gone through, leaves the board.
        await { !flag(activity, "turnSubmitting") }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        await { activity.isFinishing }

        // Bob's board has to come from the server's record of Ann's turn.
        signInAs(bob, "Bob")
        val bobsBoard = open(match)
        assertEquals(listOf(1, 0, 0), (0..2).map { letter(bobsBoard, it).tile.owner })
        assertEquals(listOf("2", "2"), scores(bobsBoard))
    }

    @Test
    fun aWordTheAppsDictionaryLacksIsPlayedWhenTheServerKnowsIt() {
        val match = newMatch()
        val activity = open(match)
        // Z, A and X come from tiles 23, 1 and 21.
        tap(activity, 23, 1, 21)
        submit(activity)
        await { usedWords(match).length() == 1 }
        assertEquals("zax", usedWords(match).getString(0))
    }

    @Test
    fun aRefusedWordSaysWhyAndIsNotSent() {
        // CATS is already played, which gives both the already-played refusal and the part-of
        // refusal.
        val match = newMatch(emptyMap(), "cats")
        // Loaded by the game list before any board opens.
        DictionaryHelper.loadBadWords()
        DictionaryHelper.loadProperNouns()
        // The remote setting that offers to mail in a word the dictionary lacks.
        server.config.put("addWordDisputeButton", true)
        // await holds the test until the refreshed config has switched feedback on.
        AppConfig.refreshIfExpired()
        await { Constants.feedbackEnabled }

        signInAs(bob, "Bob")
        val bobsBoard = open(match)
        tap(bobsBoard, 0, 1, 2)
        submit(bobsBoard)
        // Bob, playing out of turn, gets an in-screen toast rather than a popup.
        val toast = bobsBoard.findViewById<View>(R.id.layout1).findViewById<TextView>(R.id.title_textview)
        assertTrue(toast.text.startsWith("It's not your turn!"))

        signInAs(ann, "Ann")
        val activity = open(match)
        // Each try builds the word, submits it and reads the popup text, then taps the score text
        // before the popup is answered.
        fun refused(vararg tiles: Int): String {
            tap(activity, *tiles)
            submit(activity)
            return popupText(activity).also { activity.findViewById<View>(R.id.scoreText).performClick() }
        }
        // A single C is too short.
        assertTrue(refused(0).startsWith("Too Short"))
        press(activity, R.id.button1)
        assertTrue(refused(0, 1, 2, 3).contains("CATS has already been played"))
        press(activity, R.id.button1)
        assertTrue(refused(0, 1, 2).contains("CAT is part of CATS"))
        press(activity, R.id.button1)
        // Tiles 5-9 spell DUTCH, which is refused as a proper noun.
        assertTrue(refused(5, 6, 7, 8, 9).startsWith("No Proper Nouns"))
        press(activity, R.id.button1)
        // Ann's own filter is on: the second button opens that setting.
        assertTrue(refused(1, 3, 4).contains("filter ON for your account"))
        press(activity, R.id.button2)
        assertEquals(BadWordsFragment::class.java.name, shadowOf(activity).nextStartedActivity.getStringExtra("classname"))
        // After setUseBadWords(true), the same word is refused with the opponent's filter message
        // instead.
        Preferences.setUseBadWords(true)
        assertTrue(refused(1, 3, 4).contains("Your opponent has the bad words filter ON"))
        press(activity, R.id.button1)
        // Not in the dictionary: the second button mails the word in.
        val mail = ComponentName("mail", "mail.Send")
        // Registers a mail activity that accepts ACTION_SEND of any type, so the mail-in button
        // has an activity to start.
        shadowOf(activity.packageManager).addActivityIfNotPresent(mail)
        shadowOf(activity.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Tiles 21 and 22 spell XQ, which is in neither word list.
        assertTrue(refused(21, 22).startsWith("Not a Word"))
        press(activity, R.id.button2)
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.contains("XQ"))
        // Of all the tries, only CATS from the setup is on the server.
        assertEquals(1, usedWords(match).length())
    }

    @Test
    fun takingTheLastFreeTilesEndsTheMatchWhichThenReopensAtItsPopup() {
        // Ann holds 3-13 and Bob 14-24, so the C, A and T are the last free tiles.
        val match = newMatch((3..24).associateWith { if (it < 14) 0 else 1 })
        val activity = open(match)
        tap(activity, 0, 1, 2)
        submit(activity)

        await { gameOverPopup(activity) != null }
        // Ann ends with tiles 3-13 plus CAT's three tiles, 11 + 3 = 14. Bob holds tiles 14-24,
        // which is 11.
        assertTrue(popupText(activity).contains("You played CAT and beat Bob 14-11!"))
        // The server keeps an outcome for each seat.
        assertEquals(listOf("2", "3"), listOf(ann, bob).map { seatOf(match, it).getString("matchOutcome") })
        assertTrue(seatOf(match, ann).getBoolean("sawGameEnd"))

        // Opened again, the popup is there at once, without the board breaking first.
        activity.finish()
        assertTrue(gameOverPopup(open(match)) != null)

        // Bob sees the final board, which acknowledges the end.
        signInAs(bob, "Bob")
        val bobsBoard = open(match)
        await { gameOverPopup(bobsBoard) != null }
        assertTrue(popupText(bobsBoard).contains("Ann played CAT and won 11-14."))
        // Opening the ended board as Bob moves matchStatus to 2 and sets his sawGameEnd.
        await { server.findMatch(match).getInt("matchStatus") == 2 }
        assertTrue(seatOf(match, bob).getBoolean("sawGameEnd"))
    }

    private fun gameOverPopup(activity: GameActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<GameOverPopup>().firstOrNull()

    /** Ann's match in which she has played CAT on tiles 0-2 through the app's own turn request: Bob's turn. */
    private fun annPlayedCat(): String = newMatch(mapOf(0 to 0, 1 to 0, 2 to 0), "cat").also { match ->
        SubmitTurn(match, "cat", server.findMatch(match).getJSONObject("serverData").toString(), 3, 0, SimpleHttpListener()).run()
    }

    private fun menu(activity: GameActivity, item: Int) {
        // nextIcon opens the game menu as a popup, and the item is then pressed as one of its
        // buttons.
        activity.findViewById<View>(R.id.nextIcon).performClick()
        press(activity, item)
    }

    @Test
    fun passingFromTheGameMenuActsOnConfirmNotOnCancel() {
        val match = annPlayedCat()
        signInAs(bob, "Bob")
        val activity = open(match)

        menu(activity, R.id.menu_skip_turn)
        // button2 cancels the pass confirmation, so turnCount stays at 1.
        press(activity, R.id.button2)
        settle()
        assertEquals(1, server.findMatch(match).getInt("turnCount"))

        menu(activity, R.id.menu_skip_turn)
        press(activity, R.id.button1)
        await { server.findMatch(match).getInt("turnCount") == 2 }
        // The pass is stored as an empty used word after CAT, and the turn goes back to index 0,
        // which is Ann.
        assertEquals(listOf("cat", ""), (0..1).map { usedWords(match).getString(it) })
        assertEquals(0, server.findMatch(match).getInt("currentPlayerIndex"))
    }

    @Test
    fun decliningFromTheGameMenuEndsTheMatchAndLeaves() {
        val match = annPlayedCat()
        signInAs(bob, "Bob")
        val activity = open(match)
        menu(activity, R.id.menu_cancel_turn)
        press(activity, R.id.button1)

        await { activity.isFinishing }
        // Declining is recorded on Bob's seat as abandonedMatch.
        assertTrue(seatOf(match, bob).getBoolean("abandonedMatch"))
    }

    @Test
    fun resigningFromTheGameMenuForfeitsAndLeaves() {
        val match = newMatch()
        val activity = open(match)
        menu(activity, R.id.menu_nudge)
        press(activity, R.id.button1)

        await { activity.isFinishing }
        // Resigning records Ann's outcome as 1 and the match status as 5.
        assertEquals("1", seatOf(match, ann).getString("matchOutcome"))
        assertEquals(5, server.findMatch(match).getInt("matchStatus"))
    }

    @Test
    fun deletingAGameBobHasNotJoinedForfeitsAndRemovesIt() {
        val match = annPlayedCat()
        val activity = open(match)
        menu(activity, R.id.menu_cancel)
        press(activity, R.id.button1)

        await { activity.isFinishing }
        await { seatOf(match, ann).getBoolean("deletedFromPlayerList") }
        assertEquals("1", seatOf(match, ann).getString("matchOutcome"))
    }

    @Test
    fun theGameMenuOpensTheOpponentsProfileAndSwapsAnUnplayedBoard() {
        val match = newMatch()
        val activity = open(match)
        menu(activity, R.id.menu_ok)
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileFragment::class.java.name, profile.getStringExtra("classname"))
        // The profile opens with Bob's id.
        assertEquals(bob, profile.getStringExtra("userid"))

        // Keeps the letters from before the swap, so a change can be detected.
        val letters = server.findMatch(match).getString("letters")
        menu(activity, R.id.menu_new)
        press(activity, R.id.button1)
        await { server.findMatch(match).getString("letters") != letters }
        // The last tile on screen must match the server's new 25th letter, which shows that the
        // board reloaded.
        await { letter(activity, 24).tile.letter == server.findMatch(match).getString("letters").substring(24) }
    }

    /** Bob opens the match in which Ann played CAT and shows her last played word. */
    private fun lastPlayedWord(): Pair<GameActivity, TextView> {
        val match = annPlayedCat()
        signInAs(bob, "Bob")
        val activity = open(match)
        activity.findViewById<View>(R.id.nextIcon).performClick()
        // The popup's tv_message holds Ann's last word as a clickable span.
        return activity to popup(activity).requireView().findViewById(R.id.tv_message)
    }

    @Test
    fun tappingALastPlayedWordOpensItsDefinition() {
        val (activity, message) = lastPlayedWord()
        (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)[0].onClick(message)

        var opened: Intent? = null
        // The definition screen is started for a result, so its intent is read from the for-result
        // queue.
        await { opened = shadowOf(activity).nextStartedActivityForResult?.intent; opened != null }
        // The captured intent is launched, so its played_word can be read.
        val definition = open(opened!!)
        assertEquals("cat", definition.findViewById<TextView>(R.id.played_word).text.toString())
    }

    @Test
    fun aWordLookupTheServerCannotAnswerEndsWithItsMessageAndNoProgress() {
        val (activity, message) = lastPlayedWord()
        server.stop()
        (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)[0].onClick(message)

        // A failed lookup shows request_failed, and the fragment_pin progress must be gone as
        // well.
        await { popupText(activity).startsWith(activity.getString(R.string.request_failed)) }
        assertNull(activity.supportFragmentManager.findFragmentByTag("fragment_pin"))
    }

    /** Ann took the last free tiles with CAT: the match is over, and Bob has yet to see it. */
    private fun endedMatch(): String {
        // Every tile is owned, 0-13 by Ann and 14-24 by Bob, and CAT is already played.
        val match = newMatch((0..24).associateWith { if (it < 14) 0 else 1 }, "cat")
        val data = server.findMatch(match).getJSONObject("serverData").toString()
        // The scores 14 and 11 match the tile owners above.
        EndMatchInTurn(match, "cat", data, 14, 11, 2, 3, SimpleHttpListener()).run()
        signInAs(bob, "Bob")
        return match
    }

    @Test
    fun theGameOverPopupListsThePlayedWordsWithTheirDefinitions() {
        val activity = open(endedMatch())
        await { gameOverPopup(activity) != null }
        // menu_replay shows the list of played words.
        press(activity, R.id.menu_replay)
        val words = popup(activity).requireView().findViewById<TextView>(R.id.message)
        (words.text as Spanned).getSpans(0, words.text.length, ClickableSpan::class.java)[0].onClick(words)
        var opened: Intent? = null
        await { opened = shadowOf(activity).nextStartedActivity; opened != null }
        assertEquals(DefinitionFragment::class.java.name, opened!!.getStringExtra("classname"))
        // The word is passed upper-cased under played-word.
        assertEquals("CAT", opened!!.getStringExtra("played-word"))
    }

    @Test
    fun wordLookupsTheServerCannotAnswerEndWithTheirMessageAndNoProgress() {
        val activity = open(endedMatch())
        await { gameOverPopup(activity) != null }
        server.stop()
        /** Taps the popup's first word, then waits for the failure message titled title. */
        fun lookUp(words: TextView, title: Int) {
            (words.text as Spanned).getSpans(0, words.text.length, ClickableSpan::class.java)[0].onClick(words)
            await { popupText(activity).startsWith(activity.getString(title)) }
            assertNull(activity.supportFragmentManager.findFragmentByTag("fragment_pin"))
        }
        // A lookup from the game-over popup fails with request_failed. The same failure from the
        // replay list is titled request_error_title.
        lookUp(gameOverPopup(activity)!!.requireView().findViewById(R.id.tv_message), R.string.request_failed)
        press(activity, R.id.button1)
        press(activity, R.id.menu_replay)
        lookUp(popup(activity).requireView().findViewById(R.id.message), R.string.request_error_title)
    }

    @Test
    fun aRematchFromTheGameOverPopupStartsANewMatchOnTheBoardForEitherPlayer() {
        val match = endedMatch()
        // Bob, whose turn the end left it, then Ann, who made the last move.
        for ((me, name, opponent) in listOf(Triple(bob, "Bob", ann), Triple(ann, "Ann", bob))) {
            signInAs(me, name)
            val activity = open(match)
            await { gameOverPopup(activity) != null }
            press(activity, R.id.menu_rematch)

            // The board switches to the rematch in place, so its matchId changes.
            await { activity.game.matchId != match }
            val rematch = server.findMatch(activity.game.matchId)
            // Whoever asks for the rematch takes the first seat.
            assertEquals(listOf(me, opponent), (0..1).map { rematch.getJSONArray("participants").getJSONObject(it).getString("userId") })
        }
    }

    @Test
    fun removingFromTheGameOverPopupTakesTheMatchOffTheListAndLeaves() {
        val match = endedMatch()
        val activity = open(match)
        await { gameOverPopup(activity) != null }
        press(activity, R.id.menu_cancel)

        await { activity.isFinishing }
        // The last remove_game broadcast must name this match.
        val removal = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "com.quabetra.letterpress.remove_game" }
        assertEquals(match, removal.getStringExtra("matchid"))
    }

    @Test
    fun anOpponentOutOfTimeCanBeWaitedForOrBeaten() {
        val match = annPlayedCat()
        // Bob's turn has run out at once.
        server.turnTimeoutMillis = 0
        val activity = open(match)
        // button2 waits, so once the progress dialog closes the status is still 1.
        press(activity, R.id.button2)
        await { activity.supportFragmentManager.fragments.none { it is ProgressDialog } }
        assertEquals(1, server.findMatch(match).getInt("matchStatus"))

        activity.finish()
        val again = open(match)
        // button1 claims the win, and Bob's seat gets outcome 1.
        press(again, R.id.button1)
        await { server.findMatch(match).getInt("matchStatus") != 1 }
        assertEquals("1", seatOf(match, bob).getString("matchOutcome"))
        assertTrue(popupText(again).contains("Bob has not played for too long, so the win is yours."))
    }
}
