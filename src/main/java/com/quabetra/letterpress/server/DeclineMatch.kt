package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class DeclineMatch(private val matchId: String, private val block: Boolean, private val userId: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpdecline_match")}&matchid=$matchId&block=$block&userid=$userId"
    }

    override fun getLogTag(): String {
        return "DeclineMatch"
    }

    /**
     * The declined match replaces the cached copy, or leaves the cache when the server took it off
     * this player's list. Turn counts update only when it parsed, and "turnCounts" is then
     * required.
     */
    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val game = Game.fromJson(matchJson)
        if(game != null) {
            if (game.participants[game.myIndex].deletedFromPlayerList) GameCache.instance.removeGameById(matchId) else GameCache.instance.replaceGame(game)
            val turnCountsJson = json.getJSONObject("turnCounts")
            TurnCounts.instance.update(turnCountsJson)
        }
    }

}
