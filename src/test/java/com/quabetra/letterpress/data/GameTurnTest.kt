package com.quabetra.letterpress.data

import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ListMatches
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.widget.Letter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * Words played through Game against the stand-in server: capture, protection and score, a refused
 * turn, the end of a match.
 */
class GameTurnTest : ServerTest() {
    @Before
    fun accounts() {
        signInAnnBesideBob()
    }

    /** The signed-in player creates a match against the opponent, with the tiles owners claims, and moves first. */
    private fun newMatch(opponent: String, owners: Map<Int, Int>): Game = GameCache.getInstance().findGame(createMatch(opponent, owners))

    private fun letters(game: Game, vararg indexes: Int): ArrayList<Letter> =
        indexes.mapTo(ArrayList()) { index ->
            Letter(RuntimeEnvironment.getApplication(), game.myIndex).apply { setTile(game.serverData!!.tiles[index]) }
        }

    private fun submit(game: Game, word: ArrayList<Letter>): ServerBase {
        var result: ServerBase? = null
        game.submitTurn(word, object : SimpleHttpListener() {
            override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
                result = ps
            }
        })
        await { result != null }
        return result!!
    }

    @Test
    fun aWordTakesUnprotectedTilesAndComesBackInTheOpponentsList() {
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
        // Ann (participant 0) holds tiles 0-11, Bob 12-22; 23 and 24 are the last free tiles.
        val game = newMatch(bob, (0..22).associateWith { if (it < 12) 0 else 1 })

        assertTrue(submit(game, letters(game, 23, 24)).isSuccessful)

        assertEquals(5, server.findMatch(game.matchId).getInt("matchStatus"))
        assertEquals(listOf("2", "3"), listOf(ann, bob).map { seatOf(game.matchId, it).getString("matchOutcome") })
    }

    @Test
    fun aGameCopiedFromANewerOneTakesItsUpdateTime() {
        val game = newMatch(bob, emptyMap())
        game.getUpdateTimeMillis()
        val newer = Game.fromJson(server.findMatch(game.matchId).put("updateDate", "2030-01-01 00:00:00"))!!
        game.copyFrom(newer)
        assertEquals(newer.getUpdateTimeMillis(), game.getUpdateTimeMillis())
    }
}
