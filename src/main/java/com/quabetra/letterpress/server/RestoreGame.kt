/*
 * Restores one match on the server and puts the returned Game into GameCache through replaceGame.
 * The cache and TurnCounts are updated together, and only when Game.fromJson returns a game;
 * otherwise the response is ignored.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class RestoreGame(private val matchId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = "${buildUrl("lprestore_game")}&matchid=${matchId}"

    override fun getLogTag() = "RestoreGame"

    override fun onSuccess(json: JSONObject) {
        val game = Game.fromJson(json.getJSONObject("match"))
        if (game != null) {
            GameCache.getInstance().replaceGame(game)
            TurnCounts.getInstance().update(json.getJSONObject("turnCounts"))
        }
    }
}
