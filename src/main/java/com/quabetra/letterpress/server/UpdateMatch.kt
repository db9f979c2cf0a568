/*
 * Sends a match's letters and server data to the server and keeps the match it returns. Only
 * serverData is URL-encoded when the query string is built. On success, the response is parsed
 * into match and TurnCounts is updated from the same response.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.getServerUrl

import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

internal class UpdateMatch(private val matchId: String, private val letters: String,
                           private val serverData: String, listener: HttpRequestListener) : ServerBase(listener) {

    override fun getUrl(): String
        = getServerUrl("lpupdate_match") + "&matchid=" + matchId + "&letters=" + letters + "&serverdata=" + URLEncoder.encode(serverData)

    override fun getLogTag(): String
        = "UpdateMatch"
    var match: Game? = null
        private set

    init {
        useAuthenticator = true
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val parsed = Game.fromJson(matchJson)
        // turnCounts is read only after a match parses. If that key is then missing, JSONException
        // leaves onSuccess after match has already been set.
        if (parsed != null) {
            match = parsed
            TurnCounts.update(json.getJSONObject("turnCounts"))
        }
    }

}
