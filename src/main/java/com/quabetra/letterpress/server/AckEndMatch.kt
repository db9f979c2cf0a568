/*
 * Builds the request that acknowledges the end of one match by id. onSuccess turns the reply's
 * "match" object into a Game, exposed through game, and refreshes the shared TurnCounts.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class AckEndMatch(private val matchId: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpack_endmatch")}&matchid=$matchId"
    }

    override fun getLogTag(): String {
        return "AckEndMatch"
    }

    /**
     * Stays null until onSuccess parses a match, and also stays null when Game.fromJson returns
     * null.
     */
    var game: Game? = null
        private set

    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val game = Game.fromJson(matchJson)
        // A null parse skips the turn-count update. Otherwise "turnCounts" is required, because
        // getJSONObject throws when the key is missing.
        if(game != null) {
            this.game = game
            val turnCountsJson = json.getJSONObject("turnCounts")
            TurnCounts.instance.update(turnCountsJson)
        }
    }

}
