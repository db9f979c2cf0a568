/*
 * Robolectric tests of the statistics screen, the leaderboard list and one leaderboard's detail
 * screen. All three read the single finished match that annBeatsBob records before each test. Each
 * test builds a QuabetraActivity from an Intent whose classname extra names a fragment class, and
 * open waits until that screen's list adapter reports a data change. Rows are compared as the
 * texts of every adapter view that has any. A tap on a row is checked through the classname and
 * lbid extras of the next activity it starts.
 */
package com.quabetra.letterpress.fragment

import android.content.Intent
import android.database.DataSetObserver
import android.view.View
import android.widget.ListView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.EndMatchInTurn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The statistics and leaderboard screens, with figures the stand-in server computes from a match
 * Ann wins against Bob, 14 to 11, with the word "cat".
 */
class StatisticsTest : ServerTest() {
    @Before
    fun annBeatsBob() {
        // Stored before any screen opens. The key marks the statistics popup as already shown, and
        // infoPopup later opens a popup by tapping the info button.
        Utils.setBooleanPref("stats-popup-shown", true)
        signInAnnBesideBob()
        // Twenty-five letters (CATS six times, then a final C) are turned into char codes for
        // ServerData. The JSON then records cat as the only used word and tile 7 as the only used
        // tile.
        val board = JSONObject(ServerData("CATSCATSCATSCATSCATSCATSC".map { it.code }.toIntArray()).toJson())
            .put("usedWords", JSONArray().put("cat")).put("usedTiles", JSONArray().put(7))
        // run() is called directly, so the match has ended before any test body starts. The 14 and
        // 11 come back below as Ann's Tiles Captured, Bob's Running Score and the leaders' scores.
        EndMatchInTurn(createMatch(bob), "cat", board.toString(), 14, 11, 2, 3, SimpleHttpListener()).run()
    }

    /** Opens the screen and waits until its list has been filled again from the server's answer. */
    private fun open(intent: Intent, list: Int): QuabetraActivity {
        val controller = Robolectric.buildActivity(QuabetraActivity::class.java, intent).create().start()
        var loaded = false
        // The observer is registered after start(), because the list view must already exist. It
        // goes in before postCreate, resume and visible, so a refill made from then on is not
        // missed.
        controller.get().findViewById<ListView>(list).adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                loaded = true
            }
        })
        controller.postCreate(null).resume().visible()
        // Returns only once onChanged has run at least once.
        await { loaded }
        return controller.get()
    }

    /**
     * Builds the Intent for the detail screen of board lbid. The second test shows that the
     * Running Score rows hand on 1010.
     */
    private fun board(lbid: String) = Intent().putExtra("classname", LeaderboardsDetailed::class.java.name)
        .putExtra("title", "Running Score").putExtra("lbid", lbid)

    /** The texts of each row that shows any. */
    private fun QuabetraActivity.rows(list: Int): List<String> {
        val view = findViewById<ListView>(list)
        // Each position gets a fresh view (the convertView is null), so no recycled text can leak
        // into a row. Views with empty text are dropped.
        return (0 until view.adapter.count).map { textOf(view.adapter.getView(it, null, view)) }.filter { it.isNotEmpty() }
    }

    /** Taps the info button and returns the texts of the popup it opens. */
    private fun QuabetraActivity.infoPopup(): String {
        findViewById<View>(R.id.info).performClick()
        return textOf(popupView(this))
    }

    @Test
    fun statisticsShowTheRecordOfFinishedMatches() {
        val gameList = launchApp()
        gameList.findViewById<View>(R.id.stats).performClick()
        // The Intent started by the stats button is not run by Robolectric. It is passed to open
        // to build the statistics screen.
        val activity = open(shadowOf(gameList).nextStartedActivity, R.id.list)

        // Win Rate is 1 won out of 1 played, shown as 100.00%. Tiles Captured is Ann's 14.
        assertEquals(listOf("Record", "Games Played 1", "Games Won 1", "Games Lost 0", "Win Rate 100.00%", "Tiles Captured 14",
            "Words Played 1", "Opponents Beaten 1", "Leaderboards", "Most Played Words", "cat 1"), activity.rows(R.id.list))
        assertTrue(activity.infoPopup().contains(activity.getString(R.string.statistics_popup_msg)))
        val list = activity.findViewById<ListView>(R.id.list)
        // Position 8 is the ninth row, Leaderboards, counting as in the list above. Tapping it
        // must start the leaderboards screen.
        list.performItemClick(list.adapter.getView(8, null, list), 8, 8)
        assertEquals(LeaderboardsFragment::class.java.name, shadowOf(activity).nextStartedActivity.getStringExtra("classname"))
    }

    @Test
    fun leaderboardRanksCountThePlayersAheadAndABoardOpensItsLeaders() {
        // The ranks below are Bob's. He has played 1 game, and no one has played more, so he is
        // #1. He has no win, so he is not ranked on Games Won. His 11 trails Ann's 14, so he is #2
        // on Running Score.
        signInAs(bob, "Bob")
        val activity = open(Intent().putExtra("classname", LeaderboardsFragment::class.java.name), R.id.listView)

        val rows = activity.rows(R.id.listView)
        assertEquals(listOf("Games Played", "Today: #1 with 1", "This week: #1 with 1", "All time: #1 with 1", "Games Won",
            "Today: not ranked yet", "This week: not ranked yet", "All time: not ranked yet", "Running Score",
            "Today: #2 with 11", "This week: #2 with 11", "All time: #2 with 11"), rows.subList(0, 12))
        assertTrue(activity.infoPopup().contains(activity.getString(R.string.leaderboards_incentive)))

        val list = activity.findViewById<ListView>(R.id.listView)
        // Position 11 is the All time row of Running Score. Tapping it opens that board's detail
        // screen with lbid 1010.
        list.performItemClick(list.adapter.getView(11, null, list), 11, 11)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LeaderboardsDetailed::class.java.name, started.getStringExtra("classname"))
        assertEquals("1010", started.getStringExtra("lbid"))
    }

    @Test
    fun aBoardListsItsLeadersForEachPeriod() {
        val activity = open(board("1010"), R.id.listView)

        // Each period lists Ann with 14 ahead of Bob with 11.
        assertEquals(listOf("Today", "1 Ann 14", "2 Bob 11", "This Week", "1 Ann 14", "2 Bob 11", "All Time", "1 Ann 14", "2 Bob 11"),
            activity.rows(R.id.listView))
        assertTrue(activity.infoPopup().contains(activity.getString(R.string.leaderboards_calculations)))
    }

    @Test
    fun withAGroupActiveOnlyItsMatchesCountAndEmptyBoardsShowPlaceholders() {
        // A freshly made group becomes the current one. The match played outside it must then not
        // count.
        Utils.setCurrentGroupid(makeGroup("Owls"))

        val statistics = open(Intent().putExtra("classname", StatisticsFragment::class.java.name), R.id.list)
        // Only the Games Played row and the None yet placeholder are compared.
        assertEquals(listOf("Games Played 0", "None yet"), statistics.rows(R.id.list).filter { it.startsWith("Games Played") || it.startsWith("None") })

        val board = open(board("1010"), R.id.listView)
        assertEquals(listOf("Today", "No Play", "This Week", "No Play", "All Time", "1 Word King 1"), board.rows(R.id.listView))
        // A row scrolled off from the Word King and reused for No Play keeps neither rank nor score.
        val list = board.findViewById<ListView>(R.id.listView)
        assertEquals("No Play", textOf(list.adapter.getView(2, list.adapter.getView(8, null, list), list)))
    }
}
