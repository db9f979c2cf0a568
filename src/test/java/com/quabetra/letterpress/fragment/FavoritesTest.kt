/*
 * Exercises the favourites, blocked-players, add-favourite and profile screens with ann signed in
 * and the welcome and new-game popups turned off. Server state is set by running CreateFavorite
 * directly and then clearing PlayerCache, so the screens load bob afresh. Screens are reached with
 * open, given either a fragment class or the intent the previous screen started. Rows are read by
 * calling the ListView adapter's getView. Lists and lookups fill in off the main thread, so the
 * tests wait with await, and they check the flags sent on the server through favoriteFlags.
 */
package com.quabetra.letterpress.fragment

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.FavoriteItem
import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateFavorite
import com.quabetra.letterpress.server.ForfeitMatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * Favourites, blocked players and a player's profile, with Ann signed in and Bob as the other
 * player.
 */
class FavoritesTest : ServerTest() {
    @Before
    fun annBesideBobWithoutPopups() {
        signInAnnBesideBob()
        // Both popup prefs are set so that no popup covers the screens the tests open.
        Utils.setBooleanPref("welcome-popup-shown", true)
        Utils.setBooleanPref("new-game-popup", false)
    }

    /** The row views of the list, as its adapter makes them. */
    private fun ListView.rows() = (0 until adapter.count).map { adapter.getView(it, null, this) }

    /** Taps the link in a text row of the list that starts with the given words. */
    private fun ListView.tapLink(startingWith: String) {
        // Takes the first row whose item_text starts with the words; rows without an item_text are
        // skipped.
        val text = rows().map { it.findViewById<TextView>(R.id.item_text) }.first { it != null && it.text.startsWith(startingWith) }
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)[0].onClick(text)
    }

    /** Ann's flags on Bob as the server holds them, with the app holding no players yet, as on a fresh start. */
    private fun annMarksBob(favorite: Boolean, directPlay: Boolean, blocked: Boolean) {
        // Sent as ann, the player signed in.
        CreateFavorite(bob, favorite, directPlay, blocked, SimpleHttpListener()).run()
        // Clearing the cache makes the screens fetch bob from the server.
        PlayerCache.getInstance().clearPlayers()
    }

    /** Taps the profile's option row with this label. */
    private fun QuabetraActivity.toggle(label: Int) =
        findViewById<ListView>(R.id.list).rows().first { it.findViewById<TextView>(R.id.item_text)?.text == getString(label) }.performClick()

    /** Opens the new-game screen, taps its Favorite row and opens the favourites screen it asks for. */
    private fun favoritesScreen(): QuabetraActivity {
        val newGame = open(NewGameFragment::class.java)
        val list = newGame.findViewById<ListView>(R.id.list)
        // Waits until the row tagged "favorite" is listed.
        await { list.rows().any { it.tag == "favorite" } }
        tapRow(list, "favorite")
        // The Favorite row starts the favourites screen for a result, and open shows the intent it
        // started.
        return open(shadowOf(newGame).nextStartedActivityForResult.intent)
    }

    @Test
    fun theFavoritesScreenListsFavoritesAndItsLinksOpenSharingAndTheBlockedPlayers() {
        annMarksBob(true, false, false)
        val favorites = favoritesScreen()
        val list = favorites.findViewById<ListView>(R.id.list)
        // The list is filled once bob's FavoriteItem, held as a row's tag, appears.
        await { list.rows().any { (it.tag as? FavoriteItem)?.userId == bob } }

        // The intro text is the first row.
        list.performItemClick(list.rows()[0], 0, 0)
        // The link in the row starting "Tap i" opens the share dialog.
        list.tapLink("Tap i")
        assertEquals(favorites.getString(R.string.dialog_title_share), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // The "Looking for" link starts the blocked-players screen.
        list.tapLink("Looking for")
        assertEquals(BlockedPlayersFragment::class.java.name, shadowOf(favorites).nextStartedActivity.getStringExtra("classname"))
    }

    @Test
    fun aRowFirstShownForAPlayerWithNoRecordShowsBobsRecordWhenReused() {
        annMarksBob(true, false, false)
        val list = favoritesScreen().findViewById<ListView>(R.id.list)
        await { list.rows().any { (it.tag as? FavoriteItem)?.userId == bob } }
        val bobs = list.rows().first { (it.tag as? FavoriteItem)?.userId == bob }.tag as FavoriteItem

        // A negative count means the player has no record to show.
        val row = FavoriteItem(FavoriteObject().apply { gamesPlayed = -1 }, 0).getView(null, list)
        // Binding bob's item into that reused row must show the record that the first binding hid.
        bobs.getView(row, list)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.favorite_record).visibility)
    }

    @Test
    fun aFoundPlayerIsAddedAndNamedInTheBanner() {
        val favorites = favoritesScreen()
        val list = favorites.findViewById<ListView>(R.id.list)
        tapRow(list, "addfavorite")
        val add = open(shadowOf(favorites).nextStartedActivity)
        val button = add.findViewById<View>(R.id.button1)
        // Add stays off while the name field is empty.
        assertFalse(button.isEnabled)

        add.findViewById<EditText>(R.id.addfav_edit).setText("Bob")
        // The lookup finds Bob and turns Add on.
        await { button.isEnabled }
        button.performClick()

        await { server.favorites(ann, false) == listOf(bob) }
        // The banner names the player who was added.
        await { add.findViewById<TextView>(R.id.lblNotification).text.toString() == "Added Bob to your favourites!" }
    }

    @Test
    fun aStaleLookupLeavesAddOffForAOneLetterName() {
        account("B")
        val add = open(AddFavoriteFragment::class.java)
        val edit = add.findViewById<EditText>(R.id.addfav_edit)
        val button = add.findViewById<View>(R.id.button1)
        edit.setText("Bob")
        // The first lookup of Bob turns Add on.
        await { button.isEnabled }

        // A second lookup of Bob is still out when the name becomes "B", which is never looked up.
        edit.setText("Bob")
        edit.setText("B")
        // A hundred rounds of 10 ms on the looper and 10 ms of real time let the stale lookup
        // finish, and Add must stay off throughout.
        repeat(100) {
            shadowOf(add.mainLooper).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            assertFalse(button.isEnabled)
        }
    }

    @Test
    fun theBlockedPlayersScreenListsThePlayersIBlock() {
        annMarksBob(false, false, true)
        val list = open(BlockedPlayersFragment::class.java).findViewById<ListView>(R.id.list)

        await { list.rows().any { (it.tag as? FavoriteItem)?.userId == bob } }
    }

    @Test
    fun theProfileFromAFavoriteShowsStatsAndEachToggleSendsItsFlag() {
        annMarksBob(true, false, false)
        val favorites = favoritesScreen()
        val list = favorites.findViewById<ListView>(R.id.list)
        await { list.rows().any { (it.tag as? FavoriteItem)?.userId == bob } }
        // Ann then gives up a match: the profile shows Bob has won one of one once it has loaded him anew.
        ForfeitMatch(createMatch(bob), 0, 0, SimpleHttpListener()).run()
        // The info button on bob's row starts his profile.
        list.rows().first { (it.tag as? FavoriteItem)?.userId == bob }.findViewById<View>(R.id.info).performClick()
        val profile = open(shadowOf(favorites).nextStartedActivity)
        // The profile's last four rows hold the stats.
        await { profile.findViewById<ListView>(R.id.list).rows().takeLast(4).map { textOf(it) } == listOf("Played 1", "Won 1", "Lost 0", "Win Rate 100.00%") }

        profile.toggle(R.string.profile_block_options_title)
        await { server.favoriteFlags(ann, bob) == listOf(true, true, false) }
        // Each of the mute and favorite toggles changes one flag and keeps the others as they
        // were.
        profile.toggle(R.string.profile_mute_options_title)
        await { server.favoriteFlags(ann, bob) == listOf(true, true, true) }
        profile.toggle(R.string.favorite_options_title)
        await { server.favoriteFlags(ann, bob) == listOf(false, true, true) }
    }

    @Test
    fun theProfileFromAGroupMemberSendsTheFlagsItDoesNotToggleUnchanged() {
        // Favorite and direct play start on; the group gives a second path to bob's profile.
        annMarksBob(true, true, false)
        // Bob is added to a new group, Owls, so he is listed among its members.
        addMember(makeGroup("Owls"), bob, "Bob")
        val group = open(ManageMyGroupFragment::class.java)
        val members = group.findViewById<RecyclerView>(R.id.group_list)
        await { rows(members).any { textOf(it).startsWith("Bob") } }
        // Tapping bob's member row starts his profile.
        rows(members).first { textOf(it).startsWith("Bob") }.performClick()
        val profile = open(shadowOf(group).nextStartedActivity)

        profile.toggle(R.string.profile_mute_options_title)
        // Mute makes all three flags true, so the two it does not toggle are sent back as they
        // were.
        await { server.favoriteFlags(ann, bob) == listOf(true, true, true) }
    }

    @Test
    fun aLinkWithAPlayersIdMakesThemAFavoriteAndStartsOneMatchWithThem() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("letterpress://play?id=$bob"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        // Drains the started intents until one is for GameActivity, giving null if none is.
        fun startedGame() = generateSequence { shadowOf(main.get()).nextStartedActivity }
            .firstOrNull { it.component?.className == GameActivity::class.java.name }

        var game: Intent? = null
        await { game = startedGame(); game != null }
        val match = server.findMatch(game!!.getStringExtra("gameId"))
        // Bob is participant 1 in the match that was started.
        assertEquals(bob, match.getJSONArray("participants").getJSONObject(1).getString("userId"))
        await { server.favorites(ann, false) == listOf(bob) }

        // Turning the phone makes the screen anew from the same link, which is not followed again.
        main.recreate()
        // Two hundred rounds of 10 ms, about two seconds, pass without GameActivity starting
        // again.
        repeat(200) {
            shadowOf(main.get().mainLooper).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            assertEquals(null, startedGame())
        }
    }
}
