package com.quabetra.letterpress.data

import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.ListMatches
import com.quabetra.letterpress.server.MatchDetail
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.server.SubmitTurn
import com.quabetra.letterpress.widget.Letter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * Words played through Game against the stand-in server: capture, protection and score, a refused
 * turn, the end of a match, an opponent out of time, quitting.
 */
class GameTurnTest : ServerTest() {
    @Before
    fun accounts() {
        ann = account("Ann")
        bob = account("Bob")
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

    private fun submit(game: Game, word: ArrayList<Letter>): ServerBase {
        var result: ServerBase? = null
        game.submitTurn(word, object : SimpleHttpListener() {
            override fun onRequestError(ps: ServerBase, completionCode: Int) {
                result = ps
            }
        })
        await { result != null }
        return result!!
    }

    @Test
    fun aWordTakesUnprotectedTilesAndComesBackInTheOpponentsList() {
        signInAs(ann, "Ann")
        // Bob holds the corner 0 with both its neighbours 1 and 5, so 0 is protected; 2 is not.
        val game = newMatch(bob, mapOf(0 to 1, 1 to 1, 5 to 1, 2 to 1))
        val word = letters(game, 0, 2, 3)
        // As the board does while the word is built: 2 moves across, 3 is new, 0 stays Bob's.
        word.forEach { game.addLetterSelection(it) }
        assertEquals(listOf(2, 3), listOf(game.myScore, game.getOpponentScore()))

        assertTrue(submit(game, word).isSuccessful)

        signInAs(bob, "Bob")
        ListMatches(0, 10, null).run()
        val listed = GameCache.getInstance().findGame(game.matchId)
        assertEquals(listOf(1, 1, 0, 0), (0..3).map { listed.serverData!!.tiles[it].owner })
        assertTrue(listed.serverData!!.tiles[0].protectedTile)
        assertEquals("cts", listed.getOpponentLastWord().word)
        assertEquals(1 + 4 + 8, listed.getOpponentLastWord().tileMask)
        assertEquals(listOf(3, 2), listOf(listed.myScore, listed.getOpponentScore()))
        assertTrue(listed.isMyTurn())
    }

    @Test
    fun aTurnTheServerRefusesReportsItsMessageAndLeavesTheBoardAsItWas() {
        signInAs(ann, "Ann")
        val game = newMatch(bob, emptyMap())
        assertTrue(submit(game, letters(game, 0, 1)).isSuccessful)

        // Bob moves next, so a second word from Ann is refused.
        val refused = submit(game, letters(game, 2, 3))
        assertTrue(refused.isFailed)
        assertEquals("It is not your turn\nCode: 103", refused.errorMessage)
        assertEquals(listOf("ca"), (0 until game.getWordCount()).map { game.getWord(it) })
        assertEquals(listOf(0, 0, 127, 127), (0..3).map { game.serverData!!.tiles[it].owner })
    }

    @Test
    fun takingTheLastTilesEndsTheMatchWithTheLargerTerritoryWinning() {
        signInAs(ann, "Ann")
        // Ann (participant 0) holds tiles 0-11, Bob 12-22; 23 and 24 are the last free tiles.
        val game = newMatch(bob, (0..22).associateWith { if (it < 12) 0 else 1 })

        assertTrue(submit(game, letters(game, 23, 24)).isSuccessful)

        val match = serverMatch(game.matchId)
        val participants = match.getJSONArray("participants")
        assertEquals(5, match.getInt("matchStatus"))
        assertEquals("2", participants.getJSONObject(0).getString("matchOutcome"))
        assertEquals("3", participants.getJSONObject(1).getString("matchOutcome"))
    }

    @Test
    fun anOpponentWhoseTurnRanOutHasAbandonedTheMatch() {
        signInAs(ann, "Ann")
        val game = newMatch(bob, emptyMap())
        assertTrue(submit(game, letters(game, 0, 1)).isSuccessful)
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
        signInAs(bob, "Bob")
        val created = newMatch(ann, emptyMap())
        SubmitTurn(created.matchId, "CA", board(mapOf(0 to 0, 1 to 0)), 2, 0, SimpleHttpListener()).run()

        // Ann is participant 1 and it is her turn.
        signInAs(ann, "Ann")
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
