/*
 * Starts a new match from a letter string and server data, with an optional opponent and the
 * current group. The created Game goes into GameCache, its id is exposed as matchId, and
 * TurnCounts is refreshed.
 */
package com.quabetra.letterpress.server

import android.text.TextUtils
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject
import java.net.URLEncoder

class CreateMatch(private val letters: String, private val serverData: String, private val opponent: String?, listener: HttpRequestListener) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // Grid size, language and dictionary version are fixed. The letters are appended
        // unchanged.
        var url = "${apiUrl("lpcreate_match")}&rowcount=5&columncount=5&Language=0&dictversion=15&letters=$letters"
        // The groupid parameter is added only when Utils.getGroupId() is non-empty.
        if (!TextUtils.isEmpty(Utils.getGroupId())) {
            url += "&groupid=" + Utils.getGroupId()
        }
        // TextUtils.isEmpty treats null as empty, so a null or "" opponent leaves the parameter
        // out.
        if (!TextUtils.isEmpty(opponent)) {
            url += "&opponent=$opponent"
        }
        // serverData is URL-encoded and always appended last, even when it is empty.
        url += "&serverdata=${URLEncoder.encode(serverData)}"
        return url
    }

    override fun getLogTag(): String {
        return "CreateMatch"
    }

    /**
     * Stays null unless a match is parsed.
     */
    var matchId: String? = null
        private set

    override fun onSuccess(json: JSONObject) {
        val matchJson = json.getJSONObject("match")
        val game = Game.fromJson(matchJson)
        // A null parse leaves matchId null and skips both caches. A parsed game is added, and then
        // "turnCounts" is required.
        if(game != null) {
            GameCache.instance.addGame(game)
            matchId = game.matchId
            val turnCountsJson = json.getJSONObject("turnCounts")
            TurnCounts.instance.update(turnCountsJson)
        }
    }

}
