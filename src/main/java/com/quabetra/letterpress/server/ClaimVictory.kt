/*
 * Claims victory in one match by id. On a parsed reply it swaps the match into GameCache and
 * refreshes TurnCounts.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class ClaimVictory(private val matchId: String, listener: HttpRequestListener) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpclaim_victory")}&matchid=$matchId"
    }

    override fun getLogTag(): String {
        return "ClaimVictory"
    }

    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val game = Game.fromJson(matchJson)
        // A null Game leaves both the cache and the counts unchanged. A parsed one replaces the
        // cached copy, and then "turnCounts" must be present or getJSONObject throws.
        if(game != null) {
            GameCache.instance.replaceGame(game)
            val turnCountsJson = json.getJSONObject("turnCounts")
            TurnCounts.instance.update(turnCountsJson)
        }
    }
}
