/*
 * Starts matches from each entry on the new game screen and checks, on the server, who each match
 * is against and in which group. Each test builds MainActivity, waits for its match list to show
 * the row tagged newgame, taps it and opens the screen it asks for. Choosing there either opens
 * the match at once or opens a chooser, whose result returnResult hands back. openedMatch waits
 * for a GameActivity intent, lets two seconds of looper time pass, then counts every GameActivity
 * intent, so a second launch fails the test. The explanation popups are turned off before each
 * test; the last test turns them back on.
 */
package com.quabetra.letterpress.fragment

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.FavoriteItem
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateFavorite
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Each way of starting a match from the game list's "new game" row: the stand-in holds the match
 * against the chosen opponent and the game list opens it in GameActivity, once.
 */
class NewGameTest : ServerTest() {
    /**
     * gameList() sets this, and openedMatch reads the intents it started, so gameList must run
     * first in every test.
     */
    private lateinit var main: MainActivity

    @Before
    fun signInAndSkipPopups() {
        ann = signIn("Ann")
        Utils.setBooleanPref("welcome-popup-shown", true)
        // Both new-game popups are off so they cannot cover the rows the tests tap.
        Utils.setBooleanPref("new-game-popup", false)
        Utils.setBooleanPref("new-group-game-popup", false)
    }

    /**
     * A RecyclerView creates child views only during layout. Without this measure and layout at
     * 2000 by 2000 pixels, findViewWithTag finds no rows.
     */
    private fun layOut(list: ViewGroup) {
        val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 2000, 2000)
    }

    /** Starts the app at the game list and returns the list once it shows its "new game" row. */
    private fun gameList(): RecyclerView {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.list_view_matches)
        // Layout is repeated on every poll because the list may fill in after setup, and new rows
        // appear only after another layout pass.
        await { layOut(list); list.findViewWithTag<View>("newgame") != null }
        return list
    }

    /** Taps the game list's "new game" row and opens the screen it asks for. */
    private fun newGameScreen(): QuabetraActivity {
        gameList().findViewWithTag<View>("newgame").performClick()
        return open(shadowOf(main).nextStartedActivity)
    }

    /** Taps the first row of the list whose view's tag matches; returns that tag. */
    private fun tapRow(list: ListView, matches: (Any?) -> Boolean): Any? {
        var tag: Any? = null
        await {
            // Each row's view is made with getView to read its tag. The await retries until a
            // matching row exists and performItemClick reports that a click listener ran.
            val position = (0 until list.adapter.count).firstOrNull { matches(list.adapter.getView(it, null, list).tag) }
            position != null && list.performItemClick(list.adapter.getView(position, null, list).also { tag = it.tag }, position, 0)
        }
        return tag
    }

    /** Hands the result of the screen that opener started for a result back to opener. */
    private fun returnResult(opener: Activity, screen: Activity) {
        // The chooser must be finishing before its result code and intent are final.
        await { screen.isFinishing }
        // The request is taken from the opener's queue so that receiveResult can match it to the
        // pending request.
        val request = shadowOf(opener).nextStartedActivityForResult.intent
        shadowOf(opener).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The match the game list opened in GameActivity; checks that it opened one, once. */
    private fun openedMatch(): JSONObject {
        // peek leaves the intent queued for the count below.
        await { shadowOf(main).peekNextStartedActivity()?.component?.className == GameActivity::class.java.name }
        // Two seconds of looper time give any second, duplicate launch the chance to happen before
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // generateSequence stops at the first null, so this drains every intent started so far and
        // keeps the GameActivity ones; exactly one must remain.
        val started = generateSequence { shadowOf(main).nextStartedActivity }
            .filter { it.component?.className == GameActivity::class.java.name }.toList()
        assertEquals(1, started.size)
        return server.findMatch(started[0].getStringExtra("gameId"))
    }

    /**
     * Participant 1 is the opponent. opt gives JSONObject.NULL when that userId is stored as JSON
     * null, as for a random match with no opponent yet.
     */
    private fun opponent(match: JSONObject) = match.getJSONArray("participants").getJSONObject(1).opt("userId")

    @Test
    fun aRandomMatchStartsWithNoOpponentYet() {
        tapRow(newGameScreen().findViewById(R.id.list)) { it == "auto" }

        val match = openedMatch()
        assertEquals(ann, match.getJSONArray("participants").getJSONObject(0).getString("userId"))
        assertEquals(JSONObject.NULL, opponent(match))
        // The board the app generated, as letters and as its own JSON, and the match listed.
        assertEquals(25, match.getString("letters").length)
        // Parsing the serverData JSON with ServerData must give the same letters string as the
        // match's letters field.
        assertEquals(match.getString("letters"), ServerData(match.getJSONObject("serverData")).letters)
        val list = main.findViewById<RecyclerView>(R.id.list_view_matches)
        // The match's id is the tag of its row once the list shows it.
        await { layOut(list); list.findViewWithTag<View>(match.getString("matchId")) != null }
    }

    @Test
    fun aFavoriteChosenOnTheFavoritesScreenIsTheOpponent() {
        val bob = account("Bob")
        // The third argument is false here. The direct-play test passes true and then finds Bob's
        // row on the new game screen itself.
        CreateFavorite(bob, true, false, false, SimpleHttpListener()).run()
        val newGame = newGameScreen()
        tapRow(newGame.findViewById(R.id.list)) { it == "favorite" }
        // peek rather than next keeps the request queued for returnResult to take.
        val favorites = open(shadowOf(newGame).peekNextStartedActivityForResult().intent)
        tapRow(favorites.findViewById(R.id.list)) { it is FavoriteItem }

        returnResult(newGame, favorites)
        assertEquals(bob, opponent(openedMatch()))
    }

    @Test
    fun aBotChosenOnTheBotsScreenIsTheOpponent() {
        val newGame = newGameScreen()
        tapRow(newGame.findViewById(R.id.list)) { it == "bot" }
        val bots = open(shadowOf(newGame).peekNextStartedActivityForResult().intent)
        // The bot is the first FavoriteItem on the bots screen, and its id is read from the tapped
        // row's tag.
        val bot = (tapRow(bots.findViewById(R.id.list_view)) { it is FavoriteItem } as FavoriteItem).userId

        returnResult(newGame, bots)
        assertEquals(bot, opponent(openedMatch()))
        assertTrue(server.findPlayer(bot).getBoolean("isBot"))
    }

    @Test
    fun aDirectPlayFavoriteListedOnTheNewGameScreenIsTheOpponent() {
        val bob = account("Bob")
        CreateFavorite(bob, true, true, false, SimpleHttpListener()).run()
        // The row's tag is Bob's user id.
        tapRow(newGameScreen().findViewById(R.id.list)) { it == bob }

        assertEquals(bob, opponent(openedMatch()))
    }

    /** Makes Ann's group with the named players as active members, as the active group; returns their ids. */
    private fun groupWith(vararg names: String): List<String> {
        val groupId = makeGroup("Owls")
        val members = names.map { name -> account(name).also { addMember(groupId, it, name) } }
        // Setting the current group id and name locally makes Owls the active group for the new
        // game screen.
        Utils.setCurrentGroupid(groupId)
        Utils.setCurrentGroupname("Owls")
        return members
    }

    @Test
    fun aRandomMatchInTheActiveGroupIsPlayedInIt() {
        groupWith("Bob")
        tapRow(newGameScreen().findViewById(R.id.list)) { it == "auto" }

        val match = openedMatch()
        assertEquals(Utils.getGroupId(), match.getString("groupId"))
        assertEquals(JSONObject.NULL, opponent(match))
    }

    @Test
    fun anActiveMemberListedOnTheNewGameScreenIsTheOpponentInTheGroup() {
        val bob = groupWith("Bob")[0]
        tapRow(newGameScreen().findViewById(R.id.list)) { it == bob }

        val match = openedMatch()
        assertEquals(Utils.getGroupId(), match.getString("groupId"))
        assertEquals(bob, opponent(match))
    }

    @Test
    fun aRandomMatchInAnEmptyGroupOffersGroupManagementInstead() {
        // With no names given, the group holds Ann alone.
        groupWith()
        val newGame = newGameScreen()
        tapRow(newGame.findViewById(R.id.list)) { it == "auto" }
        // button1 on the popup that replaces the match opens group management.
        popupView(newGame).findViewById<View>(R.id.button1).performClick()

        assertEquals(ManageMyGroupFragment::class.java.name, shadowOf(newGame).nextStartedActivity.getStringExtra("classname"))
    }

    @Test
    fun theExplanationPopupsShowOnceAndClose() {
        Utils.setBooleanPref("new-game-popup", true)
        Utils.setBooleanPref("new-group-game-popup", true)
        // Each call builds a fresh NewGameFragment screen and lets one second pass so that a popup
        // has time to appear.
        fun popup(): DialogFragment? {
            val activity = open(NewGameFragment::class.java)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return activity.supportFragmentManager.findFragmentByTag("popup") as DialogFragment?
        }
        fun close(popup: DialogFragment, button: Int) {
            val view = popup.requireView().findViewById<View>(button)
            // getGlobalVisibleRect is false when the button is off screen or hidden, so this
            // requires it to be visible.
            assertTrue("button shown", view.getGlobalVisibleRect(Rect()))
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(popup.isAdded)
        }
        // The first popup appears with no group active. Once groupWith makes one active, the group
        // popup appears and is closed with its secondary button.
        close(popup()!!, R.id.button_positive)
        groupWith()
        close(popup()!!, R.id.secondary_button)

        // Each popup shows once: a later screen shows neither, with or without an active group.
        assertNull(popup())
        Utils.setCurrentGroupid(null)
        assertNull(popup())
    }
}
