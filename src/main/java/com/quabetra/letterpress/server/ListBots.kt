/*
 * Lists the bot opponents with an authenticated request. Each bot in the response is added to the
 * shared player cache and to the public bots list.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListBots(listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    @JvmField
    val bots = mutableListOf<FavoriteObject>()

    override fun getUrl(): String {
        return "lplist_bots".buildUrl()
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        val botArray: JSONArray = json.getJSONArray("bots")
        val size: Int = botArray.length()
        // The bots array is required, so a missing key throws JSONException before anything is
        // cached.
        for (index in 0 until size) {
            val bot = FavoriteObject(botArray.getJSONObject(index))
            PlayerCache.getInstance().addPlayer(bot)
            // bots is never cleared, so it holds only what this request's response added.
            bots.add(bot)
        }
    }

    override fun getLogTag(): String {
        return "ListBots"
    }

}
