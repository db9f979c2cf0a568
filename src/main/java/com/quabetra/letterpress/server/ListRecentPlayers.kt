/*
 * Fetches the players recently met in a group and keeps them only in the request's players list,
 * without touching PlayerCache. The companion launches it through RunnableHelper.runInScope.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListRecentPlayers(private val groupId: String, listener: HttpRequestListener) : ServerBase(listener) {
    companion object {
        fun loadRecentPlayers(groupId: String, listener: HttpRequestListener) {
            RunnableHelper.runInScope(ListRecentPlayers(groupId, listener))
        }
    }

    init {
        useAuthenticator = true
    }

    val players = mutableListOf<FavoriteObject>()

    /**
     * groupId is appended as given, e.g. "&groupid=g1".
     */
    override fun getUrl(): String {
        return "lplist_recent_players".buildUrl() + "&groupid=" + groupId
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        // A missing "players" array throws JSONException, and an empty one leaves players empty.
        val playersArray: JSONArray = json.getJSONArray("players")
        val size: Int = playersArray.length()
        for (index in 0 until size) {
            val player = playersArray.getJSONObject(index)
            // players only grows, so it holds just this response's entries.
            players.add(FavoriteObject(player))
        }
    }

    override fun getLogTag(): String {
        return "RecentPlayers"
    }

}
