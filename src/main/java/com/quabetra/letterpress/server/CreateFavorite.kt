/*
 * Sends one user's favorite, direct-play and blocked flags to the server, and caches the favorite
 * record the server returns in PlayerCache.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class CreateFavorite(private val userId: String, private val isFavorite: Boolean, private val isDirectPlay: Boolean, private val isBlocked: Boolean, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // Each Boolean is written as "true" or "false" in the query string.
        return "${apiUrl("lpcreate_favorite")}&userid=$userId&isfavorite=$isFavorite&isdirectplay=$isDirectPlay&isblocked=$isBlocked"
    }

    override fun getLogTag(): String {
        return "CreateFavorite"
    }

    /**
     * The reply must carry a "favorite" object, or getJSONObject throws and the cache is
     * untouched.
     */
    override fun onSuccess(json: JSONObject) {
        val favoriteJson = json.getJSONObject("favorite")
        val favorite = FavoriteObject(favoriteJson)
        PlayerCache.instance.addPlayer(favorite)
    }

}
