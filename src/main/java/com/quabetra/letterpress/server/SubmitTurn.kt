/*
 * Submits a played word for one match, along with both scores and the server data, and reads back
 * the updated match. The URL carries only the action name. The app key and every other field go
 * into a multipart body through writeBody. On success, the returned match is parsed into game and
 * the turn counts are refreshed.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.getServerUrl

import org.json.JSONException
import org.json.JSONObject

open class SubmitTurn(val matchId: String, val word: String, val serverData: String,
                               val myScore: Int, val opponentScore: Int,
                               listener: HttpRequestListener) : ServerBase(listener) {

    override fun getUrl(): String
        = getServerUrl("lpsubmit_turn")

    override fun getLogTag(): String
        = "SubmitTurn"
    var game: Game? = null
        private set

    init {
        useAuthenticator = true
        // Multipart mode is what makes the base class call writeBody for the parameters instead of
        // expecting them in the URL.
        isMultipart = true
        // Runs at construction, so the log records the values even if the request is never sent.
        Debugging.log(logTag, "matchid=" + matchId + ", word=" + word + ", myscore=" + myScore + ", opponentscore=" + opponentScore + ", serverdata=" + serverData)
    }

    override fun writeBody() {
        writeTextPart("appkey", QuabetraApp.getAppCode())
        writeTextPart("matchid", matchId)
        writeTextPart("word", word)
        writeTextPart("myscore", myScore.toString())
        writeTextPart("opponentscore", opponentScore.toString())
        writeTextPart("dictversion", "15")
        writeTextPart("serverdata", serverData)
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val parsed = Game.fromJson(matchJson)
        // If Game.fromJson returns null, game keeps its earlier value and "turnCounts" is neither
        // read nor applied.
        if (parsed != null) {
            game = parsed
            TurnCounts.update(json.getJSONObject("turnCounts"))
        }
    }
}
