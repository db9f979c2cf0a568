/*
 * Forfeits a match by id and reports both scores. A parsed reply replaces the cached game and,
 * when present, refreshes TurnCounts.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class ForfeitMatch(private val matchId: String, private val myScore: Int, private val opponentScore: Int, listener: HttpRequestListener) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpforfeit_match")}&matchid=$matchId&myscore=$myScore&opponentscore=$opponentScore"
    }

    override fun getLogTag(): String {
        return "ForfeitMatch"
    }

    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val game = Game.fromJson(matchJson)
        if(game != null) {
            GameCache.instance.replaceGame(game)
            // Unlike the other match requests, a missing "turnCounts" is tolerated here and simply
            // skips the update.
            if (json.has("turnCounts")) {
                val turnCountsJson = json.getJSONObject("turnCounts")
                TurnCounts.instance.update(turnCountsJson)
            }
        }
    }
}
