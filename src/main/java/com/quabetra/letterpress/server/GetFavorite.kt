/*
 * Fetches one user's favorite record by id and adds it to PlayerCache. The result is exposed to
 * callers only through that cache.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class GetFavorite(private val userId: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpget_favorite")}&userid=$userId"
    }

    override fun getLogTag(): String {
        return "GetFavorite"
    }

    override fun onSuccess(json: JSONObject) {
        // A missing "favorite" object makes getJSONObject throw, and the cache is then left
        // unchanged.
        val favoriteJson = json.getJSONObject("favorite")
        val favorite = FavoriteObject(favoriteJson)
        PlayerCache.instance.addPlayer(favorite)
    }

}
