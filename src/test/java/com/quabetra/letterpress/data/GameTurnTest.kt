package com.quabetra.letterpress.data

import android.os.Looper
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.MatchDetail
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.server.SubmitTurn
import com.quabetra.letterpress.widget.Letter
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Turns played through Game against the stand-in server: capture, a refused turn, the end of a
 * match, an opponent out of time, quitting.
 */
@RunWith(RobolectricTestRunner::class)
class GameTurnTest {
    private lateinit var server: GameServer
    private lateinit var ann: String
    private lateinit var bob: String

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        // Match ids start over with each server, and the cache outlives a test.
        GameCache.getInstance().clearGames()
        Utils.setStringPref("api-server", server.baseUrl())
        ann = server.addAccount("Ann", "ann-password")
        bob = server.addAccount("Bob", "bob-password")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun signIn(userId: String, password: String) {
        Utils.setUserId(userId)
        Utils.setPassword(password)
        // The JDK keeps the Basic credentials of the last player; forget them.
        val http = "sun.net.www.protocol.http."
        Class.forName(http + "AuthCacheValue").getMethod("setAuthCache", Class.forName(http + "AuthCache"))
            .invoke(null, Class.forName(http + "AuthCacheImpl").getConstructor().newInstance())
    }

    /** 25 letters; owners gives the participant (0 or 1) of claimed tiles. */
    private fun board(owners: Map<Int, Int>): String {
        val data = ServerData("CATSCATSCATSCATSCATSCATSC".map { it.code }.toIntArray())
        owners.forEach { (index, owner) -> data.tiles[index].owner = owner }
        return data.toJson()
    }

    /** The signed-in player creates a match against the opponent and moves first. */
    private fun newMatch(opponent: String, owners: Map<Int, Int>): Game {
        val create = CreateMatch("CATSCATSCATSCATSCATSCATSC", board(owners), opponent, SimpleHttpListener())
        create.run()
        return GameCache.getInstance().findGame(create.matchId!!)
    }

    private fun letters(game: Game, vararg indexes: Int): ArrayList<Letter> =
        indexes.mapTo(ArrayList()) { index ->
            Letter(RuntimeEnvironment.getApplication(), game.myIndex).apply { setTile(game.serverData!!.tiles[index]) }
        }

    private fun serverMatch(matchId: String): JSONObject = server.findMatch(matchId)

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun submit(game: Game, vararg indexes: Int): ServerBase {
        var result: ServerBase? = null
        game.submitTurn(letters(game, *indexes), object : SimpleHttpListener() {
            override fun onRequestError(ps: ServerBase, completionCode: Int) {
                result = ps
            }
        })
        await { result != null }
        return result!!
    }

    @Test
    fun aWordTakesUnclaimedAndUnprotectedTilesButNotProtectedOnes() {
        signIn(ann, "ann-password")
        // Bob holds the corner 0 with both its neighbours 1 and 5, so 0 is protected; 2 is not.
        val game = newMatch(bob, mapOf(0 to 1, 1 to 1, 5 to 1, 2 to 1))
        assertTrue(game.serverData!!.tiles[0].protectedTile)

        assertTrue(submit(game, 0, 2, 3).isSuccessful)

        val data = serverMatch(game.matchId).getJSONObject("serverData")
        val tiles = data.getJSONArray("tiles")
        assertEquals(listOf(1, 1, 0, 0), (0..3).map { tiles.getJSONObject(it).getInt("o") })
        assertEquals("cts", data.getJSONArray("usedWords").getString(0))
        assertEquals(1 + 4 + 8, data.getJSONArray("usedTiles").getInt(0))
        assertEquals(1, serverMatch(game.matchId).getInt("currentPlayerIndex"))
    }

    @Test
    fun aTurnTheServerRefusesLeavesTheBoardAsItWas() {
        signIn(ann, "ann-password")
        val game = newMatch(bob, emptyMap())
        assertTrue(submit(game, 0, 1).isSuccessful)

        // Bob moves next, so a second word from Ann is refused.
        assertTrue(submit(game, 2, 3).isFailed)
        assertEquals(listOf("ca"), (0 until game.getWordCount()).map { game.getWord(it) })
        assertEquals(listOf(0, 0, 127, 127), (0..3).map { game.serverData!!.tiles[it].owner })
    }

    @Test
    fun takingTheLastTilesEndsTheMatchWithTheLargerTerritoryWinning() {
        signIn(ann, "ann-password")
        // Ann (participant 0) holds tiles 0-11, Bob 12-22; 23 and 24 are the last free tiles.
        val game = newMatch(bob, (0..22).associateWith { if (it < 12) 0 else 1 })

        assertTrue(submit(game, 23, 24).isSuccessful)

        val match = serverMatch(game.matchId)
        val participants = match.getJSONArray("participants")
        assertEquals(5, match.getInt("matchStatus"))
        assertEquals("2", participants.getJSONObject(0).getString("matchOutcome"))
        assertEquals("3", participants.getJSONObject(1).getString("matchOutcome"))
    }

    @Test
    fun anOpponentWhoseTurnRanOutHasAbandonedTheMatch() {
        signIn(ann, "ann-password")
        val game = newMatch(bob, emptyMap())
        assertTrue(submit(game, 0, 1).isSuccessful)
        val detail = MatchDetail(game.matchId, null)
        detail.run()
        assertFalse(detail.getGame()!!.isAbandoned())

        // Bob's turn: with no time allowed, it has run out at once.
        server.turnTimeoutMillis = 0
        detail.run()
        assertTrue(detail.getGame()!!.isAbandoned())
    }

    @Test
    fun quittingOnYourOwnTurnMarksYouAsTheOneWhoQuit() {
        signIn(bob, "bob-password")
        val created = newMatch(ann, emptyMap())
        SubmitTurn(created.matchId, "CA", board(mapOf(0 to 0, 1 to 0)), 2, 0, SimpleHttpListener()).run()

        // Ann is participant 1 and it is her turn.
        signIn(ann, "ann-password")
        val detail = MatchDetail(created.matchId, null)
        detail.run()
        val game = detail.getGame()!!
        GameCache.getInstance().addGame(game)
        game.quitGame()

        await { serverMatch(game.matchId).getJSONArray("participants").getJSONObject(1).getBoolean("deletedFromPlayerList") }
        val participants = serverMatch(game.matchId).getJSONArray("participants")
        assertEquals("0", participants.getJSONObject(0).getString("matchOutcome"))
        assertEquals("1", participants.getJSONObject(1).getString("matchOutcome"))
    }
}
