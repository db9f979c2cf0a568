/*
 * Fetches a page of the player's matches, filtered by the active group if one is stored, and fills
 * GameCache. A first page, at offset 0, replaces the cache, while later pages add to it. Turn
 * counts from the same response are then passed to TurnCounts.
 */
package com.quabetra.letterpress.server

import android.text.TextUtils
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListMatches(
    private val offset: Int,
    private val count: Int,
    listener: HttpRequestListener?
) : ServerBase(listener) {
    init {
        // The event is logged at construction, once for each request object.
        QuabetraApp.logEvent("gameList", null)
        useAuthenticator = true
    }

    override fun getUrl(): String {
        var url = "lplist_matches".buildUrl() + "&count=" + count + "&offset=" + offset
        // TextUtils.isEmpty treats null as empty, so without a stored group no groupid is sent.
        if (!TextUtils.isEmpty(Utils.getActiveGroupid())) {
            url += "&groupid=" + Utils.getActiveGroupid()
        }
        return url
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        // Only offset 0 clears the cache; e.g. offset 20 appends to the games already cached from
        // the first page.
        if (offset == 0) {
            GameCache.getInstance().clearGames()
        }
        val matchArray: JSONArray = json.getJSONArray("matches")
        for (i in 0 until matchArray.length()) {
            val matchJson = matchArray.getJSONObject(i)
            // a single malformed match is skipped instead of failing the whole list
            try {
                // fromJson may yield null, and then nothing is cached for that match.
                Game.fromJson(matchJson)
                    ?.also { GameCache.getInstance().addGame(it) }
            } catch (e: Exception) {
                Debugging.logException(e)
            }
        }
        // "turnCounts" is required, so its absence throws after the matches have already been
        // cached.
        TurnCounts.update(json.getJSONObject("turnCounts"))
    }

    override fun getLogTag(): String {
        return "ListMatches"
    }

}
