/*
 * Loads one match's full details, turning the "match" object into a Game that getGame returns, and
 * refreshes the shared TurnCounts from the same response.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class MatchDetail(private val matchId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    private var game: Game? = null

    init {
        useAuthenticator = true
    }

    fun getGame() = game

    override fun getUrl() = "${buildUrl("lpmatch_detail")}&matchid=$matchId"

    override fun getLogTag() = "MatchDetail"

    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val result = Game.fromJson(matchJson)
        // When Game.fromJson returns null, game stays null and TurnCounts is left unchanged, so
        // the two are updated together or not at all.
        if (result != null) {
            game = result
            TurnCounts.getInstance().update(json.getJSONObject("turnCounts"))
        }
    }
}
