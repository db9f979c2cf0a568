/*
 * Loads one of three filtered player lists, chosen by mode: 0 favorites, 1 dp, 2 blocked. The
 * results are not kept on the request; each entry goes into the shared player cache. The companion
 * launches these requests, and ListBots as well, on a background scope.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.buildUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListFavorites(private val mode: Int, listener: HttpRequestListener?) :
    ServerBase(listener) {
    companion object {
        /**
         * A SupervisorJob means one failing launch does not cancel the scope or the other fetches
         * running in it.
         */
        val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

        @JvmStatic
        fun fetchBlocked(listener: HttpRequestListener) {
            scope.launch {
                ListFavorites(2, listener).run()
            }
        }

        /**
         * Unlike the other fetchers, this runs ListBots, not a ListFavorites mode.
         */
        fun fetchBots(listener: HttpRequestListener?) {
            scope.launch {
                ListBots(listener).run()
            }
        }

        @JvmStatic
        fun fetchDp(listener: HttpRequestListener) {
            scope.launch {
                ListFavorites(1, listener).run()
            }
        }

        @JvmStatic
        fun fetchFavorites(listener: HttpRequestListener) {
            scope.launch {
                ListFavorites(0, listener).run()
            }
        }

        /**
         * loadFavorites and loadDp are aliases that launch exactly what fetchFavorites and fetchDp
         * do.
         */
        @JvmStatic
        fun loadFavorites(listener: HttpRequestListener) = fetchFavorites(listener)

        @JvmStatic
        fun loadDp(listener: HttpRequestListener) = fetchDp(listener)
    }

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // Only the first 20 entries are requested, and a mode other than 0, 1 or 2 adds no filter.
        var url = "lplist_favorites".buildUrl() + "&count=20&offset=0"
        when (mode) {
            0 -> url += "&onlyfavorites=true"
            1 -> url += "&dp=true"
            2 -> url += "&onlyblocked=true"
        }
        return url
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        val favoritesArray: JSONArray = json.getJSONArray("favorites")
        val size: Int = favoritesArray.length()
        for (i in 0 until size) {
            val favJSON = favoritesArray.getJSONObject(i)
            val fav = FavoriteObject(favJSON)
            // Entries from the blocked list are marked as blocking match invites before caching,
            // so the cached player carries that state.
            if (mode == 2) {
                fav.setBlockMatchInvites(true)
            }
            PlayerCache.getInstance().addPlayer(fav)
        }
    }

    override fun getLogTag(): String {
        return "ListFavorites"
    }

}
