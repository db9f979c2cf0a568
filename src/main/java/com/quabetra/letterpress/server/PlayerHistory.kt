/*
 * Requests the player history and parses each entry of the "opponents" array into a
 * FavoriteObject; the query holds nothing beyond what buildUrl adds. fetch is a shortcut that
 * creates the request and hands it to RunnableHelper.runInScope. Callers read the results through
 * getOpponents after onSuccess has run.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject
import java.util.ArrayList

class PlayerHistory(listener: HttpRequestListener) : ServerBase(listener) {
    companion object {
        fun fetch(listener: HttpRequestListener) {
            RunnableHelper.runInScope(PlayerHistory(listener))
        }
    }

    private val opponents = ArrayList<FavoriteObject>()

    init {
        useAuthenticator = true
    }

    fun getOpponents() = opponents

    override fun getUrl() = buildUrl("lplist_player_history")

    override fun getLogTag() = "PlayerHistory"

    /**
     * Entries are appended in array order and the list is never cleared, so it grows if onSuccess
     * runs more than once on the same instance.
     */
    override fun onSuccess(json: JSONObject) {
        val array = json.getJSONArray("opponents")
        val length = array.length()
        for (i in 0 until length) {
            val opponentJson = array.getJSONObject(i)
            opponents += FavoriteObject(opponentJson)
        }
    }
}
