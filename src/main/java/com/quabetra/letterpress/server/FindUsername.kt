/*
 * Looks a player up by username. When the server reports a match, it builds a FavoriteObject from
 * the reply's id, name and blocked flag.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject
import java.net.URLEncoder

class FindUsername(private val username: String, listener: HttpRequestListener) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpfind_username")}&username=${URLEncoder.encode(username)}"
    }

    override fun getLogTag(): String {
        return "FindUsername"
    }

    var favorite: FavoriteObject? = null
        private set

    override fun onSuccess(json: JSONObject) {
        // "found" is required. When it is false, favorite stays null and no other key is read.
        val found = json.getBoolean("found")
        if (found) {
            val fav = FavoriteObject()
            fav.userId = json.getString("userId")
            fav.userName = json.getString("userName")
            // The server's "blocked" value is stored as isFlagged. All three keys are required
            // once found is true.
            fav.isFlagged = json.getBoolean("blocked")
            favorite = fav
        }
    }

}
