/*
 * Drives MainActivity's game list under Robolectric against the server that ServerTest provides,
 * with ann signed in before each test. The private helpers put matches and groups in place by
 * running request objects directly, switching the signed-in player and always ending signed in as
 * ann. Every test builds that server state before launchApp, so the app's first fetch already sees
 * it. Tests read the screen through gameListRows and wait with await, since fetches finish off the
 * main thread. annSeat then reads the server's own record to check what a tap or a broadcast
 * actually sent.
 */
package com.quabetra.letterpress.controller

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.fragment.How2PlayFragment
import com.quabetra.letterpress.fragment.ManageAccountFragment
import com.quabetra.letterpress.fragment.ManageMyGroupFragment
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.AppConfig
import com.quabetra.letterpress.server.DeleteGroupMember
import com.quabetra.letterpress.server.ForfeitMatch
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.RespondToInvitation
import com.quabetra.letterpress.server.SubmitTurn
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The game list's rows from the top: a row's tag where it is a String (a match id, "newgame"), else its text. */
internal fun MainActivity.gameListRows(): List<String> {
    // The RecyclerView's childCount counts only the views laid out, so rows below the screen are
    // not read; the 1600dp-tall screen set on GameListTest leaves room for the rows its tests
    // expect.
    val list = findViewById<ViewGroup>(R.id.list_view_matches)
    // A header row has no String tag, so it gives the text of its title_text, or of its item_text
    // where it has no title_text.
    return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
        row.tag as? String ?: (row.findViewById<TextView>(R.id.title_text) ?: row.findViewById(R.id.item_text)).text.toString()
    }
}

/** The game list, the signed-in app's home screen, as Ann sees it with her matches against Bob on the stand-in server. */
@Config(qualifiers = "h1600dp")
class GameListTest : ServerTest() {
    @Before
    fun annAndBob() {
        signInAnnBesideBob()
    }

    /** Bob's match against Ann: an invitation once Bob has made his first move, else waiting on him. */
    private fun bobsMatch(moved: Boolean): String {
        // Bob creates the match against ann, so ann is the invited side; createMatch returns the
        // new match's id.
        signInAs(bob, "Bob")
        val id = createMatch(ann)
        // Bob's turn sends back, under an empty word, the serverData the server already holds for
        // the match.
        if (moved) SubmitTurn(id, "", server.findMatch(id).getJSONObject("serverData").toString(), 0, 0, SimpleHttpListener()).run()
        // Ann is signed in again, so later requests and the app act as her.
        signInAs(ann, "Ann")
        return id
    }

    /** Ann's match against Bob that she resigned: over for her. */
    private fun finishedMatch() = createMatch(bob).also { ForfeitMatch(it, 0, 0, SimpleHttpListener()).run() }

    /** The match on the server: status, turn count, and Ann's outcome, declined and removed flags. */
    private fun annSeat(matchId: String): String {
        // seatOf picks ann's participant entry, and the five fields are joined by spaces, e.g. "5
        // 1 1 true true" in the quit test.
        val match = server.findMatch(matchId)
        val seat = seatOf(matchId, ann)
        return "${match.get("matchStatus")} ${match.get("turnCount")} ${seat.get("matchOutcome")} ${seat.get("abandonedMatch")} ${seat.get("deletedFromPlayerList")}"
    }

    /** Bob's group "Bobs", which Ann joined, holding Ann's match against Bob; and Ann's own group "Anns". */
    private fun groups(): Pair<String, String> {
        signInAs(bob, "Bob")
        // Bob creates Bobs and invites ann; ann then accepts as herself.
        val bobs = makeGroup("Bobs")
        InviteGroupMember(ann, bobs, false, null).run()
        signInAs(ann, "Ann")
        RespondToInvitation(bobs, true, false, null).run()
        makeGroup("Anns")
        // A match created while a group is current goes into that group; setting it back to null
        // keeps the test's later matches out of the group.
        Utils.setCurrentGroupid(bobs)
        val match = createMatch(bob)
        Utils.setCurrentGroupid(null)
        return bobs to match
    }

    /** Waits for a popup and taps one of its buttons. */
    private fun tapPopup(activity: MainActivity, button: Int) {
        // Idling the main looper after the click runs whatever the click posted, so the next step
        // sees its result.
        popupView(activity).findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The row is found by its position among gameListRows, so it must be on screen.
     */
    private fun MainActivity.row(tagOrTitle: String): View =
        findViewById<ViewGroup>(R.id.list_view_matches).getChildAt(gameListRows().indexOf(tagOrTitle))

    @Test
    fun aSignedInLaunchGoesStraightToTheGameListWithTheMatchesInTheirSections() {
        val mine = createMatch(bob)
        val invitation = bobsMatch(moved = true)

        val activity = launchApp()

        // The new-game row, the invitation section with its count and match, then the Your Turn
        // section holding the match ann created.
        val expected = listOf("newgame", "Invited to Play (1)", invitation, "Your Turn (1)", mine)
        await { activity.gameListRows() == expected }
    }

    @Test
    fun pullingUpLoadsTheNextPageAndPullingDownStartsAgainFromTheFirst() {
        // The page size, as the app config fetched on an earlier run gives it.
        server.config.put("gameListPageSize", 1)
        AppConfig(null).run()
        val older = createMatch(bob)
        // A few milliseconds keep the two creation times apart, so newer sorts ahead of older on
        // the first page.
        Thread.sleep(5)
        val newer = createMatch(bob)
        val activity = launchApp()
        val layout = activity.findViewById<View>(R.id.swipyrefreshlayout_games)
        // With a page size of 1, only the newest match is on the first page.
        await { activity.gameListRows() == listOf("newgame", "Your Turn (1)", newer) }

        Thread.sleep(3000) // the list is fetched at most every 3 s
        // Dragging up (negative y) at the end of the list asks for the next page, which adds older
        // and raises the count to 2.
        drag(layout, 0f, -400f)
        await { activity.gameListRows() == listOf("newgame", "Your Turn (2)", newer, older) }

        val newest = createMatch(bob)
        Thread.sleep(3000)
        // Dragging down reloads from page one, so with a page size of 1 only newest shows and the
        // count drops back to 1.
        drag(layout, 0f, 400f)
        await { activity.gameListRows() == listOf("newgame", "Your Turn (1)", newest) }
    }

    @Test
    fun tappingAGameRowOpensThatGame() {
        val match = createMatch(bob)
        val activity = launchApp()
        await { match in activity.gameListRows() }
        // A refresh binds the rows again, putting a row back where it rests.
        activity.findViewById<RecyclerView>(R.id.list_view_matches).adapter!!.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()

        touch(activity.row(match).findViewById(R.id.swipe_layout))

        // The tap starts GameActivity for a result, carrying the match id under gameId and the
        // avatar's place in the info bundle.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals(match, started.getStringExtra("gameId"))
        // The opponent's avatar, whose place the game screen opens from, is on the screen.
        val avatar = started.getBundleExtra("info")!!
        // The avatar's right edge, x plus width, must not pass the window's width.
        assertTrue(avatar.getInt("x") + avatar.getInt("width") <= activity.window.decorView.width)
    }

    @Test
    fun quittingFromARowSendsWhatQuitGameChoosesAndTheRowLeaves() {
        val invitation = bobsMatch(moved = true)
        val annToMove = createMatch(bob)
        val bobToMove = bobsMatch(moved = false)
        val over = finishedMatch()
        val activity = launchApp()
        // Nine rows: the new-game row, the four matches, and the section headers above them.
        await { activity.gameListRows().size == 9 }

        for (match in listOf(invitation, annToMove, bobToMove, over)) {
            val row = activity.row(match)
            // Dragging the row 300 px to the right exposes its quit button.
            drag(row.findViewById(R.id.swipe_layout), 300f, 0f)
            row.findViewById<View>(R.id.button_quit).performClick()
            // A match still in play asks for confirmation, which button2 gives; the finished match
            // leaves without a popup.
            if (match != over) tapPopup(activity, R.id.button2)
            await { match !in activity.gameListRows() }
        }

        // Fields in annSeat order: all four end with matchStatus 5 and deletedFromPlayerList true;
        // the turn count is 1 for the invitation and annToMove and 0 for the other two; only the
        // declined invitation has abandonedMatch true.
        val expected = listOf("5 1 1 true true", "5 1 1 false true", "5 0 1 false true", "5 0 1 false true")
        await { listOf(invitation, annToMove, bobToMove, over).map { annSeat(it) } == expected }
        // Back on the list from another screen, the cancelled invitation stays off it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity)
        // One second of main-looper time lets the refresh that the resume starts finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(invitation !in activity.gameListRows())
    }

    @Test
    fun removeAllCompletedFromTheGameOverHeaderTakesTheFinishedGamesOff() {
        val playing = createMatch(bob)
        val over = listOf(finishedMatch(), finishedMatch())
        val activity = launchApp()
        // Six rows: the new-game row, the Your Turn header with playing, then the Game Over (2)
        // header with the two finished matches.
        await { activity.gameListRows().size == 6 }

        // Dragging the Game Over header to the right brings up its popup, and button2 confirms
        // removing them all.
        drag(activity.row("Game Over (2)"), 300f, 0f)
        tapPopup(activity, R.id.button2)

        await { activity.gameListRows() == listOf("newgame", "Your Turn (1)", playing) }
        // The server now marks both finished matches as deleted from ann's list.
        assertEquals(listOf("5 0 1 false true", "5 0 1 false true"), over.map { annSeat(it) })
    }

    @Test
    fun theGroupsPanelListsTheGroupsWithTheirTurnsAndShowsTheChosenGroupsMatches() {
        val (_, groupMatch) = groups()
        val mine = createMatch(bob)
        val activity = launchApp()
        // The groups panel is built from GroupCache, so the cache must be filled as well as the
        // list.
        await { mine in activity.gameListRows() && GroupCache.getGroups().isNotEmpty() }

        val groups = openGroups(activity)
        // The panel's rows in screen order. All Games counts two turns, mine and the group match;
        // Bobs counts one; Anns shows no count.
        assertEquals(listOf("All Games (2 turns)", "Manage My Groups", "Anns", "Manage My Account", "Bobs (1 turn)"), groups.map { textOf(it) })

        // Index 4 is "Bobs (1 turn)".
        groups[4].performClick()
        await { activity.gameListRows() == listOf("newgame", "Your Turn (1)", groupMatch) }
        // The title switches to the chosen group's name.
        assertEquals("Bobs", activity.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun theScrimClosesTheGroupsPanelAndItsManageRowsOpenTheirScreens() {
        groups()
        val activity = launchApp()
        val scrim = activity.findViewById<View>(R.id.group_panel_scrim)
        await { GroupCache.getGroups().isNotEmpty() }

        openGroups(activity)
        // Tapping the scrim closes the panel.
        scrim.performClick()
        await { scrim.visibility != View.VISIBLE }

        // Index 1 is Manage My Groups and index 3 is Manage My Account, as the panel lists them;
        // each starts a screen that names its fragment under classname, and it closes the panel.
        for ((row, screen) in listOf(1 to ManageMyGroupFragment::class.java, 3 to ManageAccountFragment::class.java)) {
            openGroups(activity)[row].performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.getStringExtra("classname"))
            await { scrim.visibility != View.VISIBLE }
        }
    }

    @Test
    fun theWelcomePopupsHowToPlayOpensTheHowToPlayScreen() {
        // Set up directly rather than through launchApp, the activity shows the welcome popup,
        // whose button1 is How to Play.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        tapPopup(activity, R.id.button1)

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(How2PlayFragment::class.java.name, started.getStringExtra("classname"))
    }

    @Test
    fun theWelcomePopupsPlayNowLeadsToThePushPermissionExplainerAndTheSystemRequest() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // On the welcome popup, button2 is Play Now; it leads to the push-permission explainer,
        // whose button1 goes on to the system request.
        tapPopup(activity, R.id.button2)
        tapPopup(activity, R.id.button1)

        // The pref is set once the explainer has been shown.
        await { Utils.getBooleanPref("push-permission-shown", false) }
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun theRemoveGameBroadcastTakesTheGameOffTheListWithoutTheBreakEffectWhenThatIsOff() {
        // With this pref off, the game leaves the list without the break effect.
        Utils.setBooleanPref("removegameanimation", false)
        val over = finishedMatch()
        val activity = launchApp()
        await { over in activity.gameListRows() }

        // The broadcast names the match under matchid.
        activity.sendBroadcast(Intent("com.quabetra.letterpress.remove_game").putExtra("matchid", over))

        await { over !in activity.gameListRows() }
        // Removing the game also marks it deleted on ann's side on the server.
        await { annSeat(over) == "5 0 1 false true" }
    }

    @Test
    fun aMembershipsChangedBroadcastForTheGroupShownThatAnnLeftGoesBackToAllGames() {
        val (bobs, groupMatch) = groups()
        val mine = createMatch(bob)
        // Setting the current group before launch opens the list on Bobs.
        Utils.setCurrentGroupid(bobs)
        Utils.setCurrentGroupname("Bobs")
        val activity = launchApp()
        await { groupMatch in activity.gameListRows() && GroupCache.getGroups().isNotEmpty() }
        // As bob, the owner removes ann from Bobs on the server; ann is signed in again before the
        // broadcast.
        signInAs(bob, "Bob")
        DeleteGroupMember(ann, bobs, null).run()
        signInAs(ann, "Ann")

        // The broadcast names the group whose memberships changed.
        activity.sendBroadcast(Intent("com.quabetra.letterpress.memberships_changed").putExtra("groupId", bobs))

        // The list falls back to all games, which now holds only mine.
        await { activity.gameListRows() == listOf("newgame", "Your Turn (1)", mine) }
        assertEquals("All Games", activity.findViewById<TextView>(R.id.title).text.toString())
    }
}
